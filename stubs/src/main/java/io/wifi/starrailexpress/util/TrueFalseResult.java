// Stand-in for StarRailExpress's three-way answer (not served by any registry): allow, deny or leave it to others.
package io.wifi.starrailexpress.util;

public enum TrueFalseResult { TRUE, FALSE, PASS }
