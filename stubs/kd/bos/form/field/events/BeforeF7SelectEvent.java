// Stand-in of the host platform, written from the plug-ins' calls: a reference field's picker is about to open.
// Listeners add filters and params to its parameter.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient IDataEntityProperty property;
    private final int row;
    private final transient FormShowParameter formShowParameter;
    private final transient List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.row = row;
        this.formShowParameter = formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    /** The entry row of the field, 0 for a header field. */
    public int getRow() {
        return row;
    }

    /** The picker's parameter, a ListShowParameter. */
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The live list of extra filters; the host adds them to the picker's list filters. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
