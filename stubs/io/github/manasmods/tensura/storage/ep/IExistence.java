// Stand-in (stubs/) for Tensura's IExistence: an entity's energy and status.
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
    double getEP();
    void setEP(double ep);
    double getMagicule();
    void setMagicule(double magicule);
    double getAura();
    void setAura(double aura);
    double getSpiritualHealth();
    void setSpiritualHealth(double health);
    boolean isTrueDemonLord();
    void setTrueDemonLord(boolean value);
    boolean isTrueHero();
    void setTrueHero(boolean value);
    void setDemonLordSeed(boolean value);
    void setHeroEgg(boolean value);
    boolean isSkippingEPDrop();
    void setSkippingEPDrop(boolean value);
    void markDirty();
}
