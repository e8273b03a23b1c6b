// Stand-in for Fabric Loader's Knot launcher: a java agent that boots sponge-mixin, applies the mods' mixins at class load and runs their entrypoints.
package net.fabricmc.loader.impl;

import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class LoaderAgent {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/", "net/fabricmc/loader/impl/"};

    public static void premain(String args, Instrumentation instrumentation) {
        PrintStream out = System.out;
        System.setOut(System.err); // Mixin prints while booting; stdout may be surefire's channel
        try {
            MixinBootstrap.init();
            FabricLoaderImpl.INSTANCE.mixinConfigs().forEach(Mixins::addConfiguration);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            MixinServiceStandIn service = (MixinServiceStandIn) MixinService.getService();
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = service.createTransformer();
            instrumentation.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                    for (String prefix : SKIPPED) {
                        if (name.startsWith(prefix)) {
                            return null;
                        }
                    }
                    try {
                        String className = name.replace('/', '.');
                        return transformer.transformClassBytes(className, className, bytes);
                    } catch (Throwable t) {
                        // the JVM would swallow this and define the class unmixed: fail its loading instead
                        t.printStackTrace();
                        return new byte[] {0};
                    }
                }
            });
            // Entrypoints run here, before the tests' own code starts; Fabric Loader runs them
            // later, from inside the game's startup.
            FabricLoaderImpl.runEntrypoints();
        } finally {
            System.setOut(out);
        }
    }
}
