// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.event.Event
package net.fabricmc.fabric.api.event;

public class Event<T> {
}
