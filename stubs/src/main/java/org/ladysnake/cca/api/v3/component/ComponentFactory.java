// Stand-in for Cardinal Components' ComponentFactory (not served by any registry): makes a provider's component on first use.
package org.ladysnake.cca.api.v3.component;

@FunctionalInterface
public interface ComponentFactory<T, C extends Component> {
    C createComponent(T provider);
}
