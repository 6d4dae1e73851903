// Stand-in of the host platform, written from the plug-ins' calls: options for building filter columns (none needed).
package kd.bos.metadata.treebuilder;

public class FilterFieldBuildOption {
}
