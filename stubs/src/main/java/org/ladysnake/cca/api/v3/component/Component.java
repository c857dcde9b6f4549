// Stand-in skeleton (generated; to be filled): org.ladysnake.cca.api.v3.component.Component
package org.ladysnake.cca.api.v3.component;

public interface Component {
}
