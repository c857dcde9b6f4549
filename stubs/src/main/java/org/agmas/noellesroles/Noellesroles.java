// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.Noellesroles
package org.agmas.noellesroles;

public class Noellesroles {
}
