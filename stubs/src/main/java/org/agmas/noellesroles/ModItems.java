// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.ModItems
package org.agmas.noellesroles;

public class ModItems {
}
