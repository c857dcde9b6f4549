// Stand-in skeleton (generated; to be filled): org.ladysnake.cca.api.v3.component.ComponentRegistry
package org.ladysnake.cca.api.v3.component;

public class ComponentRegistry {
}
