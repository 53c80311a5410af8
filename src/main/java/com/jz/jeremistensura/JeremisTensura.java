/*
 * Mod entry point that NeoForge constructs once with the mod event bus. The constructor first
 * loads every config class and installs the skill guards, then runs the registry and manager
 * initialisers, and only then hooks up event listeners. Initialisers that take the mod event bus
 * attach to it, and the rest take no bus. When the game runs on the client, it also wires
 * client-only renderers and keybinds. Event and command classes are registered on the NeoForge
 * game bus. Reincarnation pool injection runs twice: once during construction and again in the
 * queued common-setup work.
 */
package com.jz.jeremistensura;

import com.jz.jeremistensura.client.AwakeningAuraRenderer;
import com.jz.jeremistensura.client.ClientInit;
import com.jz.jeremistensura.client.StoryKeybind;
import com.jz.jeremistensura.command.ConstellationCommand;
import com.jz.jeremistensura.command.DecimalEpGameRuleCommand;
import com.jz.jeremistensura.command.DefaultUniqueGameRuleCommand;
import com.jz.jeremistensura.command.DokkaebiCommand;
import com.jz.jeremistensura.command.EntitySelectorFilters;
import com.jz.jeremistensura.command.JeremisCommand;
import com.jz.jeremistensura.command.NebulaCommand;
import com.jz.jeremistensura.command.NpcSponsorCommand;
import com.jz.jeremistensura.command.ReaderCommand;
import com.jz.jeremistensura.command.RegressorCommand;
import com.jz.jeremistensura.command.ReturnerCommand;
import com.jz.jeremistensura.command.StoryCommand;
import com.jz.jeremistensura.config.ConstellationItemWhitelist;
import com.jz.jeremistensura.config.DomainConfig;
import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.config.HostingConfig;
import com.jz.jeremistensura.config.NebulaConfig;
import com.jz.jeremistensura.config.OneForAllConfig;
import com.jz.jeremistensura.config.PlayerRaceConfig;
import com.jz.jeremistensura.config.RegressorConfig;
import com.jz.jeremistensura.config.ReturnerConfig;
import com.jz.jeremistensura.config.StarStreamConfig;
import com.jz.jeremistensura.config.StoryConfig;
import com.jz.jeremistensura.config.WorldScenarioRewardConfig;
import com.jz.jeremistensura.constellation.CosmicGuardEvents;
import com.jz.jeremistensura.constellation.FourTigerSuppressionManager;
import com.jz.jeremistensura.constellation.ProjectionManager;
import com.jz.jeremistensura.domain.DomainManager;
import com.jz.jeremistensura.event.DecimalEpRuleEvents;
import com.jz.jeremistensura.event.JeremisTensuraEvents;
import com.jz.jeremistensura.network.AwakeningNetwork;
import com.jz.jeremistensura.network.HubNetwork;
import com.jz.jeremistensura.race.ReincarnationPoolInjector;
import com.jz.jeremistensura.registry.ModBlockEntities;
import com.jz.jeremistensura.registry.ModBlocks;
import com.jz.jeremistensura.registry.ModEffects;
import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.registry.ModItems;
import com.jz.jeremistensura.registry.ModMenus;
import com.jz.jeremistensura.registry.ModRaces;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.registry.ModSounds;
import com.jz.jeremistensura.rule.RuleManager;
import com.jz.jeremistensura.scenario.ScenarioManager;
import com.jz.jeremistensura.scenario.SubwayScenarioManager;
import com.jz.jeremistensura.skill.AbyssalAuthorityManager;
import com.jz.jeremistensura.skill.DawnOfCreationManager;
import com.jz.jeremistensura.skill.DeadlySentencingManager;
import com.jz.jeremistensura.skill.InsideBarrierManager;
import com.jz.jeremistensura.skill.JudgementManager;
import com.jz.jeremistensura.skill.LimiterManager;
import com.jz.jeremistensura.skill.OneForAllManager;
import com.jz.jeremistensura.skill.ReturnByDeathManager;
import com.jz.jeremistensura.skill.SalesmanManager;
import com.jz.jeremistensura.skill.ShatterCutManager;
import com.jz.jeremistensura.skill.SkillCopyRuleManager;
import com.jz.jeremistensura.starstream.PaidServiceManager;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The annotation value must match the mod id string, because NeoForge uses it to find and
 * construct this class.
 */
@Mod(JeremisTensura.MODID)
public final class JeremisTensura {

    /**
     * Namespace for this mod's resource locations; the client renderers build their texture, model
     * and animation paths from it.
     */
    public static final String MODID = "jeremis_tensura";

    /**
     * Configs load before any registry or manager init runs, so those initialisers can already see
     * the loaded config values.
     */
    public JeremisTensura(IEventBus modEventBus) {
        FeatureConfig.load();
        // 加载配置后注册技能守卫
        FeatureConfig.initSkillGuards();
        HostingConfig.load();
        ConstellationItemWhitelist.load();
        DomainConfig.load();
        StoryConfig.load();
        ReturnerConfig.load();
        PlayerRaceConfig.load();
        RegressorConfig.load();
        NebulaConfig.load();
        OneForAllConfig.load();
        StarStreamConfig.load();
        WorldScenarioRewardConfig.load();

        // Game rules are set up first, then skills and the paid-service manager, then blocks,
        // block entities, races, items, menus, sounds, entities and effects in this order.
        ModGameRules.init();
        ModSkills.init(modEventBus);
        PaidServiceManager.init();
        ModBlocks.init(modEventBus);
        ModBlockEntities.init(modEventBus);
        ModRaces.init(modEventBus);
        ModItems.init(modEventBus);
        ModMenus.init(modEventBus);
        ModSounds.init(modEventBus);
        ModEntities.init(modEventBus);
        ModEffects.init(modEventBus);
        // Networking is set up here, after registries and before the scenario and skill managers.
        HubNetwork.init();
        AwakeningNetwork.init();
        ScenarioManager.init();
        SubwayScenarioManager.init();
        RuleManager.init();
        ReturnByDeathManager.init();
        DawnOfCreationManager.init();
        JudgementManager.init();
        DeadlySentencingManager.init();
        AbyssalAuthorityManager.init();
        InsideBarrierManager.init();
        OneForAllManager.init();
        SalesmanManager.init();
        LimiterManager.init();
        FourTigerSuppressionManager.init();
        SkillCopyRuleManager.init();
        DomainManager.init();
        ProjectionManager.init();
        // This first injection runs during mod construction; onCommonSetup repeats it inside
        // enqueued setup work.
        ReincarnationPoolInjector.inject();

        // The listener is only added here; onCommonSetup fires later, when the mod bus posts the
        // common setup event.
        modEventBus.addListener(JeremisTensura::onCommonSetup);
        JeremisTensuraEvents.registerArchitecturyHooks();

        // The dist check keeps client-only classes out of a dedicated server, where they would not
        // be available.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Registers the aura packet receiver and its render and tick listeners; the method
            // returns early if called again.
            AwakeningAuraRenderer.init();
            modEventBus.addListener(ClientInit::onClientSetup);
            modEventBus.addListener(ClientInit::onRegisterMenuScreens);
            modEventBus.addListener(ClientInit::onRegisterLayerDefinitions);
            modEventBus.addListener(ClientInit::onRegisterRenderers);
            // 客户端按键注册
            modEventBus.addListener(StoryKeybind::register);
            // 将按键处理器注册到游戏事件总线
            NeoForge.EVENT_BUS.register(StoryKeybind.class);
        }

        // Passing a Class registers its static event handlers on the game bus, not instance
        // methods.
        NeoForge.EVENT_BUS.register(JeremisTensuraEvents.class);
        NeoForge.EVENT_BUS.register(DefaultUniqueGameRuleCommand.class);
        NeoForge.EVENT_BUS.register(DecimalEpGameRuleCommand.class);
        NeoForge.EVENT_BUS.register(DecimalEpRuleEvents.class);
        NeoForge.EVENT_BUS.register(CosmicGuardEvents.class);
        NeoForge.EVENT_BUS.register(ReaderCommand.class);
        NeoForge.EVENT_BUS.register(RegressorCommand.class);
        NeoForge.EVENT_BUS.register(ConstellationCommand.class);
        NeoForge.EVENT_BUS.register(NpcSponsorCommand.class);
        NeoForge.EVENT_BUS.register(JeremisCommand.class);
        NeoForge.EVENT_BUS.register(DokkaebiCommand.class);
        NeoForge.EVENT_BUS.register(StoryCommand.class);
        NeoForge.EVENT_BUS.register(ReturnerCommand.class);
        NeoForge.EVENT_BUS.register(NebulaCommand.class);
    }

    /**
     * enqueueWork defers the lambda until the parallel setup phase ends, then runs it on the main
     * thread, so the three calls run in the order written.
     */
    private static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            ReincarnationPoolInjector.inject();
            EntitySelectorFilters.register();
            ShatterCutManager.installCopyProtection();
        });
    }

}
