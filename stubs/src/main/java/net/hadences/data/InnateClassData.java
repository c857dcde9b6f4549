// Stand-in skeleton (generated; to be filled): net.hadences.data.InnateClassData
package net.hadences.data;

public class InnateClassData {
}
