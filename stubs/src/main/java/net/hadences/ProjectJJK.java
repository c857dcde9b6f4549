// Stand-in skeleton (generated; to be filled): net.hadences.ProjectJJK
package net.hadences;

public class ProjectJJK {
}
