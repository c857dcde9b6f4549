// Stand-in for Fabric Loader's mixin service bootstrap (MixinServiceKnotBootstrap): names the launcher's mixin service to sponge-mixin.
package standin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandinMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "Standin"; }

    @Override public String getServiceClassName() { return StandinMixinService.class.getName(); }

    @Override public void bootstrap() { }
}
