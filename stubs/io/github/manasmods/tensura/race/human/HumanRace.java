// Stand-in (stubs/) for Tensura's HumanRace.
package io.github.manasmods.tensura.race.human;

import io.github.manasmods.manascore.race.api.ManasRace;

public class HumanRace extends ManasRace {
}
