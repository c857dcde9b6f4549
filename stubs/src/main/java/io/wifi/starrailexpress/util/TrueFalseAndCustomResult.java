// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.util.TrueFalseAndCustomResult
package io.wifi.starrailexpress.util;

public class TrueFalseAndCustomResult<T> {
}
