package com.jz.jeremistensura.scenario;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A personal scenario issued by a sponsor to one incarnation. */
public final class Scenario {
    /** The server's registries, for the reward stack; set when the server starts. */
    static HolderLookup.Provider registries = HolderLookup.Provider.EMPTY;

    public UUID id = UUID.randomUUID();
    public UUID sponsor;
    public String sponsorName = "";
    public UUID incarnation;
    public Status status = Status.OFFERED;
    public Type type = Type.KILL;
    public String objective = "kill_target";
    public String target = "";
    public double amount = 1.0D;
    public double progress;
    public int stages = 1;
    public int stage = 1;
    public Difficulty difficulty = Difficulty.F;
    public String customTitle = "";
    public boolean hidden;
    public boolean party;
    public boolean repeatable;
    public boolean surviveAfterDeath;
    public boolean hostingGlobal;
    public boolean hostingDokkaebi;
    public int lives = 1;
    public long timeLimitTicks;
    public long deadline;
    public RewardType rewardType = RewardType.COINS;
    public String rewardTarget = "";
    public double rewardAmount;
    public ItemStack rewardItem = ItemStack.EMPTY;
    /** The sponsor's funding is held and goes back to them unless the scenario is cleared. */
    public boolean escrowed;
    public DurationType durationType = DurationType.PERMANENT;
    public CollectionDisposition collectionDisposition = CollectionDisposition.KEEP;
    public PenaltyType penaltyType = PenaltyType.NONE;
    public String penaltyTarget = "";
    public double penaltyAmount;
    public String lockedAbility = "";
    public String lockedCategory = "";
    public BoundaryMode boundaryMode = BoundaryMode.NONE;
    public String boundaryDimension = "";
    public BlockPos boundaryFirst;
    public BlockPos boundarySecond;
    public String boundaryMob = "";
    public int boundaryMobCount;
    public final List<UUID> boundMobs = new ArrayList<>();

    public boolean terminal() {
        return status != Status.OFFERED && status != Status.ACTIVE;
    }

    public String shortId() {
        return id.toString().substring(0, 8);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        if (sponsor != null) tag.putUUID("Sponsor", sponsor);
        tag.putString("SponsorName", sponsorName);
        if (incarnation != null) tag.putUUID("Incarnation", incarnation);
        tag.putString("Status", status.name());
        tag.putString("Type", type.name());
        tag.putString("Objective", objective);
        tag.putString("Target", target);
        tag.putDouble("Amount", amount);
        tag.putDouble("Progress", progress);
        tag.putInt("Stages", stages);
        tag.putInt("Stage", stage);
        tag.putString("Difficulty", difficulty.name());
        tag.putString("Title", customTitle);
        tag.putBoolean("Hidden", hidden);
        tag.putBoolean("Party", party);
        tag.putBoolean("Repeatable", repeatable);
        tag.putBoolean("SurviveAfterDeath", surviveAfterDeath);
        tag.putBoolean("HostingGlobal", hostingGlobal);
        tag.putBoolean("HostingDokkaebi", hostingDokkaebi);
        tag.putInt("Lives", lives);
        tag.putLong("TimeLimit", timeLimitTicks);
        tag.putLong("Deadline", deadline);
        tag.putString("RewardType", rewardType.name());
        tag.putString("RewardTarget", rewardTarget);
        tag.putDouble("RewardAmount", rewardAmount);
        tag.put("RewardItem", saveItem(rewardItem));
        tag.putBoolean("Escrowed", escrowed);
        tag.putString("Duration", durationType.name());
        tag.putString("Collection", collectionDisposition.name());
        tag.putString("PenaltyType", penaltyType.name());
        tag.putString("PenaltyTarget", penaltyTarget);
        tag.putDouble("PenaltyAmount", penaltyAmount);
        tag.putString("LockedAbility", lockedAbility);
        tag.putString("LockedCategory", lockedCategory);
        tag.putString("Boundary", boundaryMode.name());
        tag.putString("BoundaryDimension", boundaryDimension);
        if (boundaryFirst != null) tag.putLong("BoundaryFirst", boundaryFirst.asLong());
        if (boundarySecond != null) tag.putLong("BoundarySecond", boundarySecond.asLong());
        tag.putString("BoundaryMob", boundaryMob);
        tag.putInt("BoundaryMobCount", boundaryMobCount);
        ListTag mobs = new ListTag();
        for (UUID mob : boundMobs) mobs.add(StringTag.valueOf(mob.toString()));
        tag.put("BoundMobs", mobs);
        return tag;
    }

    public static Scenario load(CompoundTag tag) {
        Scenario s = new Scenario();
        if (tag.hasUUID("Id")) s.id = tag.getUUID("Id");
        s.sponsor = tag.getUUID("Sponsor");
        s.sponsorName = tag.getString("SponsorName");
        s.incarnation = tag.getUUID("Incarnation");
        s.status = parse(Status.class, tag.getString("Status"), Status.OFFERED);
        s.type = parse(Type.class, tag.getString("Type"), Type.KILL);
        s.objective = tag.getString("Objective");
        s.target = tag.getString("Target");
        s.amount = tag.getDouble("Amount");
        s.progress = tag.getDouble("Progress");
        s.stages = Math.max(1, tag.getInt("Stages"));
        s.stage = Math.max(1, tag.getInt("Stage"));
        s.difficulty = parse(Difficulty.class, tag.getString("Difficulty"), Difficulty.F);
        s.customTitle = tag.getString("Title");
        s.hidden = tag.getBoolean("Hidden");
        s.party = tag.getBoolean("Party");
        s.repeatable = tag.getBoolean("Repeatable");
        s.surviveAfterDeath = tag.getBoolean("SurviveAfterDeath");
        s.hostingGlobal = tag.getBoolean("HostingGlobal");
        s.hostingDokkaebi = tag.getBoolean("HostingDokkaebi");
        s.lives = Math.max(1, tag.getInt("Lives"));
        s.timeLimitTicks = tag.getLong("TimeLimit");
        s.deadline = tag.getLong("Deadline");
        s.rewardType = parse(RewardType.class, tag.getString("RewardType"), RewardType.COINS);
        s.rewardTarget = tag.getString("RewardTarget");
        s.rewardAmount = tag.getDouble("RewardAmount");
        s.rewardItem = loadItem(tag.getCompound("RewardItem"));
        s.escrowed = tag.getBoolean("Escrowed");
        s.durationType = parse(DurationType.class, tag.getString("Duration"), DurationType.PERMANENT);
        s.collectionDisposition = parse(CollectionDisposition.class, tag.getString("Collection"), CollectionDisposition.KEEP);
        s.penaltyType = parse(PenaltyType.class, tag.getString("PenaltyType"), PenaltyType.NONE);
        s.penaltyTarget = tag.getString("PenaltyTarget");
        s.penaltyAmount = tag.getDouble("PenaltyAmount");
        s.lockedAbility = tag.getString("LockedAbility");
        s.lockedCategory = tag.getString("LockedCategory");
        s.boundaryMode = parse(BoundaryMode.class, tag.getString("Boundary"), BoundaryMode.NONE);
        s.boundaryDimension = tag.getString("BoundaryDimension");
        if (tag.contains("BoundaryFirst")) s.boundaryFirst = BlockPos.of(tag.getLong("BoundaryFirst"));
        if (tag.contains("BoundarySecond")) s.boundarySecond = BlockPos.of(tag.getLong("BoundarySecond"));
        s.boundaryMob = tag.getString("BoundaryMob");
        s.boundaryMobCount = tag.getInt("BoundaryMobCount");
        ListTag mobs = tag.getList("BoundMobs", Tag.TAG_STRING);
        for (int i = 0; i < mobs.size(); i++) s.boundMobs.add(UUID.fromString(mobs.getString(i)));
        return s;
    }

    static Tag saveItem(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        if (stack.isEmpty()) return tag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        tag.putInt("count", stack.getCount());
        return tag;
    }

    static ItemStack loadItem(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.get(id), tag.getInt("count"));
    }

    static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public enum Status {
        OFFERED,
        ACTIVE,
        COMPLETED,
        FAILED,
        DECLINED,
        CANCELLED
    }

    public enum Difficulty {
        F("F"),
        E("E"),
        D("D"),
        C("C"),
        B("B"),
        A("A"),
        S("S"),
        HISTORICAL("Historical"),
        NARRATIVE("Narrative"),
        LEGEND("Legend"),
        QUASI_MYTH("Quasi-Myth"),
        MYTH("Myth");

        private final String display;

        Difficulty(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }
    }

    public enum Type {
        KILL,
        COLLECT
    }

    public enum RewardType {
        COINS,
        ITEM,
        EP,
        EFFECT,
        SKILL
    }

    public enum DurationType {
        PERMANENT(-1),
        TEN_MINUTES(12_000),
        ONE_HOUR(72_000),
        ONE_DAY(1_728_000);

        public final int ticks;

        DurationType(int ticks) {
            this.ticks = ticks;
        }
    }

    public enum CollectionDisposition {
        KEEP,
        CONSUME,
        GIVE_TO_SPONSOR
    }

    public enum PenaltyType {
        NONE,
        DEATH,
        EFFECT,
        EP_LOSS,
        COINS
    }

    public enum BoundaryMode {
        NONE,
        HARD,
        SOFT
    }
}
