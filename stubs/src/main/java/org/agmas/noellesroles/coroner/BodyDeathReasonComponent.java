// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.coroner.BodyDeathReasonComponent
package org.agmas.noellesroles.coroner;

public interface BodyDeathReasonComponent {
}
