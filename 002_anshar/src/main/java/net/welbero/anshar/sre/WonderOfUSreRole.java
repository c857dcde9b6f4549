/*
 * A role type that adds nothing to AnsharSreRole beyond its constructor.
 */
package net.welbero.anshar.sre;

import net.welbero.anshar.bridge.BridgeRoleSpec;

public final class WonderOfUSreRole extends AnsharSreRole {
    public WonderOfUSreRole(BridgeRoleSpec spec) {
        super(spec);
    }
}
