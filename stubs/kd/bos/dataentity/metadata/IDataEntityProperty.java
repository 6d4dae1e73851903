// Stand-in of the host platform, written from the plug-ins' calls: a property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Object getValue(Object dataEntity);
}
