// Stand-in for StarRailExpress's instinct kind (not served by any registry): whether a role sees / is seen through instinct.
package io.wifi.starrailexpress.api;

public enum InstinctType { DEFAULT, NONE }
