/*
 * Shared form logic for assigning distribution permissions to a user. Choosing a user loads that
 * user's type, distribution user type, sales-manager flag, business-partner user and channel
 * customer from the system tables into the form, and the save toolbar item writes the edited
 * values back. Serialized QFilter strings are kept in the page cache under the CUSTOM_QFILTER
 * keys, to limit the user, customer/channel/org and role choices. Subclasses supply the toolbar,
 * the left dimension entry list and its id field. afterCreateNewData and propertyChanged fill the
 * form through the same queryDrpUserInfo lookup.
 */
package kd.bd.pbd.plugin;

import java.sql.ResultSet;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * BD权限表单插件基类
 */
public abstract class DrpUserAssignBasePlugin extends AbstractFormPlugin implements BeforeF7SelectListener, IDataModelChangeListener {
	//region 定义表单字段KEY常量
	private static final String F_FID = "id";
	private static final String F_user = "user";
	private static final String F_drpusertype = "drpusertype";
	private static final String F_usertype = "usertype";
	private static final String F_drpcustomer = "drpcustomer";
	private static final String F_bizpartneruserid = "bizpartneruserid";
	private static final String F_loginorg = "loginorg";
	private static final String F_issalemanager = "issalemanager";
	private static final String BARITEM_SAVE = "baritem_save";
	//endregion
	//region 定义常量 
	private static final String DEFAULTVALUE_DRPUSERTYPE_COMMONUSER = "1";//默认常规用户类型
	private static final String FORMID_DRP_USERGROUP_USER = "drp_usergroup_user";//用户单据标识
	/**
	 * User-type codes checked against the usertype field. Customer and channel are tested with
	 * contains, so any usertype value containing "2" or "4" counts. Plain user and third party are
	 * matched exactly in the filters.
	 */
	private static final String ID_SYSTEM_USER_TYPE_USER = "1";//用户
	private static final String ID_SYSTEM_USER_TYPE_CUSTOMER = "2";//客户
	private static final String ID_SYSTEM_USER_TYPE_CHANNEL = "4";//渠道
	private static final String ID_SYSTEM_USER_TYPE_DOT = "6";//第三方
	private static final String ENTRYFIELD_DIM_NUM = "dim_num";//维度编码
	private static final String ENTRYFIELD_DIM_NAME = "dim_name";//维度名称
	private static final String ENTRYFIELD_DIM_ENTITYNUM = "dimentitynum";//维度实体
	// 过滤所授权客户、渠道、组织时，动态过滤条件PAGE CACHE的KEY
	protected static final String CUSTOM_QFILTER_DIMOBJ = "CustomQFilter_DimObjIds";
	// 所授权客户、渠道、组织过滤用户时，动态过滤条件PAGE CACHE的KEY
	protected static final String CUSTOM_QFILTER_USER = "CustomQFilter_UserIds";
	// 所授权客户过滤角色时，动态过滤条件PAGE CACHE的KEY
	protected static final String CUSTOM_QFILTER_ROLE = "CustomQFilter_RoleIds";
	//endregion
	
	//region 表单生命周期控制
	/**
	 * 初始化监听
	 */
	@Override
	public void initialize() {
		super.initialize();
		// getToolbar is abstract, so each subclass decides which toolbar triggers save; when it
		// returns null, save is not wired at all.
		Toolbar toolbarMain = this.getToolbar();
		if (toolbarMain != null) {
			toolbarMain.addItemClickListener(new ItemClickListener() {
				@Override
				public void itemClick(ItemClickEvent evt) {
					String itemKey = evt.getItemKey();
					// Only the save item is handled here; the role subclass registers its own
					// listener for its org toolbar.
					if (itemKey.equals(BARITEM_SAVE)) {
						save();
					}
				}
			});
		}
	}
    /**
     * 绑定数据后监听
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        
        // Runs on every bind, so enablement and visibility are rebuilt from the loaded data, not
        // carried over from earlier events.
        DynamicObject drpCustomer = getF7Value(F_drpcustomer);
        if(drpCustomer != null) {
        	//如果渠道信息已填写过值，关闭字段编辑 
        	getView().setEnable(Boolean.FALSE, F_drpcustomer);
        }else {
        	getView().setEnable(Boolean.TRUE, F_drpcustomer);
        }
        
        // String.valueOf turns a null usertype into the text "null". That text contains neither
        // "2" nor "4", so the customer field is hidden.
        String userType = String.valueOf(this.getValue(F_usertype));
        if(userType.contains(ID_SYSTEM_USER_TYPE_CUSTOMER) || userType.contains(ID_SYSTEM_USER_TYPE_CHANNEL)) {
        	getView().setVisible(Boolean.TRUE, F_drpcustomer);
        }else {
        	getView().setVisible(Boolean.FALSE, F_drpcustomer);
        }
        
        // The text "null" is not empty, so this call still runs for an unset type and lands in the
        // non-customer branch of setCustomerDimObjIds.
        if(StringUtils.isNotEmpty(userType)) {
        	// Passes 0 when no customer is set, which gives customer and channel users the filter
        	// id = 0.
        	setCustomerDimObjIds(String.valueOf(this.getValue(F_usertype)), drpCustomer!=null?drpCustomer.getLong(F_FID):0L);
        }
        //控制用户范围
        QFilter userTypeFilter = new QFilter(F_usertype, "=", ID_SYSTEM_USER_TYPE_USER)
        		.or(new QFilter(F_usertype, "like", "%"+ID_SYSTEM_USER_TYPE_CUSTOMER+"%"))
        		.or(new QFilter(F_usertype, "like", "%"+ID_SYSTEM_USER_TYPE_CHANNEL+"%"))
				.or(new QFilter(F_usertype, "=", ID_SYSTEM_USER_TYPE_DOT));
        this.getPageCache().put(CUSTOM_QFILTER_USER, userTypeFilter.toSerializedString());
    } 
    /**
     * 根据客户longid控制所授权客户、渠道、组织
     * @param userType 用户类型
     * @param drpCusotmerId 代分销客户
     */
    private void setCustomerDimObjIds(String userType, long drpCusotmerId) {
    	// Three outcomes. A customer or channel user with a customer gets a longid prefix filter:
    	// if the customer's longid is "A", every record whose longid starts with "A" matches. A
    	// customer or channel user with id 0 gets id = 0. Any other type gets the mdr_customer ids
    	// allowed for the current org.
    	if(userType.contains(ID_SYSTEM_USER_TYPE_CUSTOMER) || userType.contains(ID_SYSTEM_USER_TYPE_CHANNEL)) {
    		if(drpCusotmerId>0) {
    			String longId = BusinessDataServiceHelper.loadSingleFromCache(drpCusotmerId, "mdr_customer", "longid").getString("longid");
    			this.getPageCache().put(CUSTOM_QFILTER_DIMOBJ, new QFilter("longid", "like", longId+"%").toSerializedString());
    		}else {
    			this.getPageCache().put(CUSTOM_QFILTER_DIMOBJ, new QFilter(F_FID, "=", 0L).toSerializedString());
    		}
    	}else {
    		// The base-data filter's value is cast to a HashSet and each id is converted to a
    		// string for the in-list.
    		this.getPageCache().put(CUSTOM_QFILTER_DIMOBJ,new QFilter(F_FID, "in", ((HashSet<?>) BaseDataServiceHelper.getBaseDataFilter("mdr_customer", RequestContext.get().getOrgId())
					.getValue()).stream().map(r->String.valueOf(r)).collect(Collectors.toList())).toSerializedString());
    	}
    }
    /**
     * 创建后监听
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Fills in distribution data only when the new form already carries a user with a positive
        // id.
        DynamicObject user = getF7Value(F_user);
		if (user!=null && user.getLong(F_FID) > 0) {
			Map<String,Object> drpUser = this.queryDrpUserInfo(user.get(F_FID));
			// A missing or empty distribution user type falls back to the common-user default "1".
			if(drpUser.get("FDRPUSERTYPE") !=null && StringUtils.isNotEmpty(drpUser.get("FDRPUSERTYPE").toString())) {
				this.setValue(F_drpusertype, drpUser.get("FDRPUSERTYPE"));
			}else {
				this.setValue(F_drpusertype, DEFAULTVALUE_DRPUSERTYPE_COMMONUSER);
			}
			this.setValue(F_issalemanager, drpUser.get("FISSALEMANAGER"));
			this.setValue(F_usertype, drpUser.get("FUSERTYPE"));
			// Users without a business-partner record get 0, which save treats as no partner link
			// to write.
			this.setValue(F_bizpartneruserid, drpUser.get("FBIZPARTERUSERID")==null?0L:drpUser.get("FBIZPARTERUSERID"));
			// loginorg always takes the org of the current request, not anything from the user.
			this.setValue(F_loginorg, RequestContext.get().getOrgId());
			if(drpUser.get("FCUSTOMERINFOID") != null) {
				// FCUSTOMERINFOID arrives as a raw JDBC object, so it is parsed through its string
				// form; 0 or less means no customer.
				long drpCustomerId = Long.parseLong(drpUser.get("FCUSTOMERINFOID").toString());
				if(drpCustomerId>0) {
					this.setValue(F_drpcustomer, drpCustomerId);
					//如果过滤出有客户信息，则将此名称默认带出到左侧列表，并默认选中
					if(this.getModel().getEntryRowCount(this.getLeftEntryControlKey())==0) {
						int curIndex = this.getModel().createNewEntryRow(this.getLeftEntryControlKey());
						this.getModel().setValue(this.getDimIdentityControlKey(), drpCustomerId, curIndex);
						// A seeded row always points at the mdr_customer entity, and dim_num holds
						// the customer id as well.
						this.getModel().setValue(ENTRYFIELD_DIM_ENTITYNUM, "mdr_customer", curIndex);
						this.getModel().setValue(ENTRYFIELD_DIM_NUM, drpCustomerId, curIndex);
						DynamicObject drpCustomer = BusinessDataServiceHelper.loadSingleFromCache(drpCustomerId, "mdr_customer", "name");
						if(drpCustomer != null) {
							this.getModel().setValue(ENTRYFIELD_DIM_NAME, drpCustomer.get("name"), curIndex);
						}
						// Index 0 is the row just created, since the list was empty before;
						// selecting it also fires a row click.
						this.selectDimObjListRow(0);//选中第一行
					}
				}
			}
		}
    }
    /**
     * 查询用户的分销信息（用户类型、分销用户类型、销售经理标识、合作伙伴用户及其渠道信息）
     * @param userId 用户id
     * @return 查询结果，未查到时为空Map
     */
    private Map<String, Object> queryDrpUserInfo(Object userId) {
    	// Left joins keep the user row even when there is no detail, partner or channel record;
    	// the missing columns come back null.
    	StringBuilder sql = new StringBuilder();
    	sql.append("SELECT T1.FID FUSERID,T1.FUSERTYPE,T2.FDRPUSERTYPE,T2.FISSALEMANAGER,T3.FID FBIZPARTERUSERID,T4.FCUSTOMERINFOID\t ");
    	sql.append("FROM T_SEC_USER T1 ");
    	sql.append("LEFT JOIN T_SEC_USER_D T2 ON T1.FID = T2.FID ");
    	sql.append("LEFT JOIN T_SEC_BIZPARTNERUSER T3 ON T1.FID = T3.FUSERID ");
    	sql.append("LEFT JOIN T_SEC_BIZPARTNERUSER_C T4 ON T3.FID = T4.FID ");
    	sql.append("WHERE T1.FID = ? ");
    	// Every matching row overwrites the same map keys, so with several partner or channel rows
    	// the last one read wins. An unknown user yields an empty map, whose gets all return null.
    	return DB.query(DBRoute.of("sys"), sql.toString(), new Object[] {userId},
    			new ResultSetHandler<Map<String, Object>>() {
            @Override
            public Map<String, Object> handle(ResultSet rs) throws Exception {
            	Map<String, Object> result = new HashMap<>(6);
                while (rs.next()) {
                	result.put("FUSERID", rs.getObject("FUSERID"));
                	result.put("FUSERTYPE", rs.getObject("FUSERTYPE"));
                	result.put("FDRPUSERTYPE", rs.getObject("FDRPUSERTYPE"));
                	result.put("FISSALEMANAGER", rs.getObject("FISSALEMANAGER"));
                	result.put("FBIZPARTERUSERID", rs.getObject("FBIZPARTERUSERID"));
                	result.put("FCUSTOMERINFOID", rs.getObject("FCUSTOMERINFOID"));
                }
                return result;
            }
        });
    }
    /**
    * 注册监听
    */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both F7 fields get this listener, but beforeF7Select acts only on user.
        this.addF7Listener(this, F_user, F_drpcustomer);
    }
    /**
    * 字段值变更监听
    */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 1.获取属性名字
        String key = e.getProperty().getName();
        switch (key) {
        case F_user:
			DynamicObject user = getF7Value(F_user);
			if (user!=null && user.getLong(F_FID) > 0) {
				Map<String,Object> drpUser = this.queryDrpUserInfo(user.get(F_FID));
				if(drpUser.get("FDRPUSERTYPE") !=null && StringUtils.isNotEmpty(drpUser.get("FDRPUSERTYPE").toString())) {
					this.setValue(F_drpusertype, drpUser.get("FDRPUSERTYPE"));
				}else {
					this.setValue(F_drpusertype, DEFAULTVALUE_DRPUSERTYPE_COMMONUSER);
				}
				this.setValue(F_issalemanager, drpUser.get("FISSALEMANAGER"));
				this.setValue(F_usertype, drpUser.get("FUSERTYPE"));
				this.setValue(F_bizpartneruserid, drpUser.get("FBIZPARTERUSERID")==null?0L:drpUser.get("FBIZPARTERUSERID"));
				this.setValue(F_loginorg, RequestContext.get().getOrgId());
				// Unlike afterCreateNewData, this path also locks the customer field once it is
				// filled. It clears and unlocks the field when the new user has no channel
				// customer.
				if(drpUser.get("FCUSTOMERINFOID") != null) {
					long drpCustomerId = Long.parseLong(drpUser.get("FCUSTOMERINFOID").toString());
					if(drpCustomerId>0) {
						this.setValue(F_drpcustomer, drpCustomerId);
						//如果过滤出有客户信息，则将此名称默认带出到左侧列表，并默认选中
						if(this.getModel().getEntryRowCount(this.getLeftEntryControlKey())==0) {
							int curIndex = this.getModel().createNewEntryRow(this.getLeftEntryControlKey());
							this.getModel().setValue(this.getDimIdentityControlKey(), drpCustomerId, curIndex);
							this.getModel().setValue(ENTRYFIELD_DIM_ENTITYNUM, "mdr_customer", curIndex);
							this.getModel().setValue(ENTRYFIELD_DIM_NUM, drpCustomerId, curIndex);
							DynamicObject drpCustomer = BusinessDataServiceHelper.loadSingleFromCache(drpCustomerId, "mdr_customer", "name");
							if(drpCustomer != null) {
								this.getModel().setValue(ENTRYFIELD_DIM_NAME, drpCustomer.get("name"), curIndex);
							}
							this.selectDimObjListRow(0);//选中第一行
						}
						getView().setEnable(Boolean.FALSE, F_drpcustomer);//如果渠道信息已填写过值，关闭字段编辑  
					}
				}else {
					// A user with no channel customer must not keep the previous user's customer.
					this.setValue(F_drpcustomer, null);
					getView().setEnable(Boolean.TRUE, F_drpcustomer);
				}
				
				// Visibility follows the freshly queried type rather than the model field; a
				// missing type becomes "null" and hides the field.
				String userType = String.valueOf(drpUser.get("FUSERTYPE"));
				if(userType.contains(ID_SYSTEM_USER_TYPE_CUSTOMER) || userType.contains(ID_SYSTEM_USER_TYPE_CHANNEL)) {
					getView().setVisible(Boolean.TRUE, F_drpcustomer);
				}else {
					getView().setVisible(Boolean.FALSE, F_drpcustomer);
				}
				// The dimension-object filter follows the new user's type and customer.
				DynamicObject userCustomer = getF7Value(F_drpcustomer);
				// Reads the customer back from the model after the setValue calls above, so a
				// cleared customer yields 0.
				this.setCustomerDimObjIds(userType, userCustomer!=null?userCustomer.getLong(F_FID):0L);
			}else {
				// With no user selected, every derived field is reset to its default and the
				// customer field is both locked and hidden.
				this.setValue(F_drpusertype, DEFAULTVALUE_DRPUSERTYPE_COMMONUSER);
				this.setValue(F_issalemanager, false);
				this.setValue(F_usertype, "");
				this.setValue(F_bizpartneruserid, 0L);
				this.setValue(F_drpcustomer, null);
				this.setValue(F_loginorg, RequestContext.get().getOrgId());
				getView().setEnable(Boolean.FALSE, F_drpcustomer);
				getView().setVisible(Boolean.FALSE, F_drpcustomer);
			}
        	break;
        case F_drpcustomer:
        	DynamicObject drpCustomer = getF7Value(F_drpcustomer);
			// A chosen customer locks the field; clearing it unlocks it.
			if(drpCustomer != null) {
				//如果渠道信息已填写过值，关闭字段编辑 
				getView().setEnable(Boolean.FALSE, F_drpcustomer);
			}else {
				getView().setEnable(Boolean.TRUE, F_drpcustomer);
			}
			
        	String userType = String.valueOf(this.getValue(F_usertype));
			// The dimension-object filter is refreshed only when a customer is set, so clearing
			// the customer leaves the previously cached filter in place.
			if(StringUtils.isNotEmpty(userType) && drpCustomer!=null) {
				this.setCustomerDimObjIds(userType, drpCustomer.getLong(F_FID));
			}
			break;
        default:
        	break;
        }
    }
    /**
     * F7选择前监听
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // 1.获取属性名字
        String key = e.getProperty().getName();
        switch (key) {
        case F_user:
        	QFilter userTypeFilter = new QFilter(F_usertype, "=", ID_SYSTEM_USER_TYPE_USER)
            		.or(new QFilter(F_usertype, "like", "%"+ID_SYSTEM_USER_TYPE_CUSTOMER+"%"))
            		.or(new QFilter(F_usertype, "like", "%"+ID_SYSTEM_USER_TYPE_CHANNEL+"%"))
            		.or(new QFilter(F_usertype, "=", ID_SYSTEM_USER_TYPE_DOT));
            ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(userTypeFilter);
            break;
        default:
        	break;
        }
    }
    /** 保存处理 */
    protected void save() {
    	// Two independent writes. The distribution user type and sales-manager flag go to the
    	// drp_usergroup_user record loaded by the user's primary key, then the partner–customer
    	// link is added if missing. Either write can happen without the other.
    	DynamicObject user = getF7Value(F_user);
		if (user!=null && user.getLong(F_FID) > 0) {
			DynamicObject drpUser = BusinessDataServiceHelper.loadSingle(user.getPkValue(),FORMID_DRP_USERGROUP_USER);
			if(drpUser != null) {
				drpUser.set(F_drpusertype, this.getValue(F_drpusertype));
				drpUser.set(F_issalemanager, this.getValue(F_issalemanager));
				SaveServiceHelper.save(new DynamicObject[] { drpUser });
			}
		}
		DynamicObject drpCustomer = getF7Value(F_drpcustomer);
		// bizpartneruserid is filled as 0 for users without a partner, so parsing its string gives
		// 0 and skips the link.
		long bizPartnerUserId = Long.parseLong(this.getValue(F_bizpartneruserid).toString());
		if(bizPartnerUserId>0 && drpCustomer != null) {
			this.saveDrpCustomerUserC(bizPartnerUserId, drpCustomer.getLong(F_FID));
		}
    }
    /**
     * 渠道信息和用户分录不存在时进行插入
     * @param bizPartnerUserId 用户合作伙伴id
     * @param customerId 代分销渠道Id
     */
    private void saveDrpCustomerUserC(long bizPartnerUserId, long customerId) {
    	// Inserts only when the partner user has no row at all in T_SEC_BIZPARTNERUSER_C; an
    	// existing row with another customer is left as it is. The insert runs inside the
    	// result-set handler, before the query returns.
    	if(bizPartnerUserId > 0 && customerId >0) {
    		DB.query(DBRoute.of("sys"), 
        			"SELECT FCUSTOMERINFOID FROM T_SEC_BIZPARTNERUSER_C WHERE FID = ?",
        			new Object[] {bizPartnerUserId}, 
        			new ResultSetHandler<Map<String, Object>>() {
            @Override
            public Map<String, Object> handle(ResultSet rs) throws Exception {
                if (!rs.next()) {
                	//插入分录表
                	DB.execute(DBRoute.of("sys"), 
        					"INSERT INTO T_SEC_BIZPARTNERUSER_C(FID,FCUSTOMERINFOID)VALUES(?,?)",new Object[] {bizPartnerUserId,customerId});
                }
                return null;
            }
        });
    	}
    }
    
	//endregion 
    
	//region 定义表单控制方法和内部方法
   
	
	/**
	 * 根据入参的对象名称，注册F7选择框的监听
	 * 
	 * @param form
	 * @param f7Name
	 */
	protected void addF7Listener(BeforeF7SelectListener form, String... f7Name) {
		// Names that do not resolve to a control are skipped without error.
		BasedataEdit f7 = null;
		int len = f7Name.length;
		for (int i = 0; i < len; i++) {
			f7 = this.getControl(f7Name[i]);
			if (null != f7) {
				f7.addBeforeF7SelectListener(form);
			}
		}
	}
	/**
	 * 获取F7字段的值
	 * @param f7Name
	 * @return
	 */
	protected DynamicObject getF7Value(String f7Name) {
		// Reads the reference straight from the data entity, so an unset F7 gives null.
		return this.getModel().getDataEntity().getDynamicObject(f7Name);
	}
	
	/**
	 * 封装getValue方法
	 * 
	 * @param key
	 * @return
	 */
	protected Object getValue(String key) {
		return this.getModel().getValue(key);
	}

	/**
	 * 封装setValue方法
	 * 
	 * @param key
	 * @param value
	 */
	protected void setValue(String key, Object value) {
		this.getModel().setValue(key, value);
	}
	
	/**
	 * 表单工具栏
	 * 
	 * @return
	 */
	protected abstract Toolbar getToolbar();
	/**
	 * 根据行索引，选择所授权客户行
	 * @param rowIndex 所授权客户行索引
	 */
	private void selectDimObjListRow(int rowIndex) {
		EntryGrid eg = this.getControl(getLeftEntryControlKey());
		int entryCount = this.getModel().getEntryRowCount(getLeftEntryControlKey());
		// Out-of-range indices are ignored. For example, rowIndex 1 with one row fails because 1 +
		// 1 > 1.
		if(entryCount == 0 || rowIndex + 1 > entryCount) {
			return;
		}
		// Grid selection, entry-state selection and focus are all set, and then a row click is
		// fired, so row-click handlers run as they would for a user click.
		eg.selectRows(rowIndex);
		eg.getEntryState().selectRow(rowIndex);
		eg.getEntryState().setFocusRow(rowIndex);
		eg.entryRowClick(rowIndex);
	}
	/**
	 * 获取左侧维度实体分录列表控件标识
	 * @return
	 */
	protected abstract String getLeftEntryControlKey();
	/**
	 * 获取维度分录中的维度标识字段
	 * @return
	 */
	protected abstract String getDimIdentityControlKey();
	//endregion 
}
