// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.util.TrueFalseResult
package io.wifi.starrailexpress.util;

public class TrueFalseResult {
}
