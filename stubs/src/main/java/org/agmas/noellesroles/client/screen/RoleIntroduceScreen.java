// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.client.screen.RoleIntroduceScreen
package org.agmas.noellesroles.client.screen;

public class RoleIntroduceScreen {
}
