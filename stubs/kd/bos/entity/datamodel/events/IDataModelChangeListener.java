// Stand-in of the host platform, written from the plug-ins' calls: hears the value changes of a model.
package kd.bos.entity.datamodel.events;

public interface IDataModelChangeListener {
    void propertyChanged(PropertyChangedArgs e);
}
