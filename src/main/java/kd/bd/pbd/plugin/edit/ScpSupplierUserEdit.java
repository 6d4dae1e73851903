/*
 * Ties the business partner field to the ids returned by BizPartnerUtil.getBizPartnerId. New
 * records default to one of those ids, and the selection list only offers supplier partners among
 * them.
 */
package kd.bd.pbd.plugin.edit;

import java.util.Collection;
import java.util.EventObject;

import kd.bd.pbd.BizPartnerUtil;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public final class ScpSupplierUserEdit extends AbstractFormPlugin{
	 /**
     * 初始化逻辑
     */
    @Override
    public void initialize(){
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData( e );

    } 

    @Override
    public void afterCreateNewData(EventObject e) {
    	Collection<Long> bizPartnerIds = BizPartnerUtil.getBizPartnerId();
        if(bizPartnerIds!=null&&bizPartnerIds.size()>0){
        	 // The default is whichever id the collection's iterator yields first; with a null or
        	 // empty collection the field is left unset.
        	 this.getModel().setValue("bizpartner",bizPartnerIds.iterator().next());
        }
    }

    @Override
    public void registerListener(EventObject e){
        super.registerListener( e );
        BasedataEdit bizpartner = this.getControl( "bizpartner" );
        // Both conditions must hold, so a partner must have issupplier "1" and also be in the
        // returned id collection.
        bizpartner.setQFilter( new QFilter("issupplier","=","1").and(new QFilter("id","in",BizPartnerUtil.getBizPartnerId())));
        
        
    }
    
}
