/*
 * Shows the material groups of one classification standard as a lazily loaded tree, in place of
 * the platform's own tree filtering, and limits the list rows to materials under the focused
 * group. refreshNode passes the requested node to getTreeChildren, which builds the query filters
 * and hands the result to buildTreeNodes. buildTreeNodes turns rows into nodes and, while the page
 * cache key OP_OPEN holds "true", recurses to load every level. The org id sets are cached as JSON
 * in the page cache keys "createOrgs" and "orgs". filterContainerSearchClick clears those caches
 * when the use org changes and rebuilds the tree, and setFilter adds the row filter built by
 * genRefreshFilter.
 */
package kd.bd.pbd.plugin.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.pbd.PbdGroupStandardUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.tree.TreeFilterParameter;

public class CategoryGroupStandardListPlugin extends StandardTreeListPlugin {
	/**
	 * Last filter-bar search values, assigned in filterContainerSearchClick.
	 */
	private Map<String, List<Map<String, List<Object>>>> filterValues = null;
	private final static Log logger = LogFactory.getLog(CategoryGroupStandardListPlugin.class);
	/**
	 * Id the tree gives its root node; getTreeChildren and genRefreshFilter map it to "0", the
	 * parent value of top-level groups, and buildTreeNodes maps parent 0 back to it.
	 */
	private static final String ROOT_NODE_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
	private static final String MATERIAL_GROUP_ENTITY = "bd_materialgroup";
	private static final String USEORG_FILEDNAME = "useorg";
	public static final String PGCACHE_CREATEORG = "createOrg";
	private static final String PROP_PARENT = "parent";
	private static final String OP_OPEN = "btn_open";

	@Override
	public void initialize() {
		super.initialize();
		// Registers the expand-all button so click receives its events.
		this.addClickListeners(new String[]{OP_OPEN});
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}

	/**
	 * @desc 取消平台原本的treeListFilter筛选方法
	 */
	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		// Cancelling the event stops the platform's tree filter; children come only from
		// refreshNode.
		e.setCancel(true);
	}

	/**
	 * @desc 点击节点时加载其子节点，节点0不处理
	 */
	public void treeNodeClick(TreeNodeEvent e) {
		String nodeId = e.getNodeId().toString();
		TreeNode rootNode = this.getTreeModel().getRoot();
		// Looks the node up from the root with a depth argument of 20; nodes not found, and node
		// "0", start no child query.
		TreeNode treeNode = rootNode != null ? rootNode.getTreeNode(nodeId, 20) : null;
		if (treeNode != null) {
			if ("0".equals(nodeId)) {
				return;
			}
			this.treeListView.getTreeView().queryTreeNodeChildren(e.getParentNodeId().toString(), nodeId);
		}
	}

	@Override
	public void initializeTree(EventObject e) {
		super.initializeTree(e);
		initTree();
	}

	/**
	 * 初始化根节点，清空其子节点
	 */
	private void initTree() {
		TreeNode root = this.getTreeModel().createRootNode();
		if (root != null) {
			// The root starts with an empty child list, so groups appear only once refreshNode
			// loads them.
			root.setChildren(new ArrayList<>(0));
			this.getTreeModel().setRoot(root);
			String rootId = root.getId();
			this.getTreeModel().setCurrentNodeId(rootId);
			logger.info("分类标准根节点ID为：" + rootId);
		}
	}

	/**
	 * 刷新树节点
	 */
	@Override
	public void refreshNode(RefreshNodeEvent e) {
		String nodeId = e.getNodeId().toString();
		// Node "0" always gets an empty child list.
		if ("0".equalsIgnoreCase(nodeId)) {
			e.setChildNodes(new ArrayList<>());
			return;
		}
		String textFormat = this.getTreeTextFormat();
		ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
		String entity = param.getBillFormId();
		TreeFilterParameter tfp = param.getTreeFilterParameter();
		// Conditions from the tree filter parameter are added to every group query below.
		List<QFilter> qfs = tfp.getQFilters();
		List<TreeNode> treeNodes = getTreeChildren(nodeId, textFormat, qfs, entity);
		e.setChildNodes(treeNodes);
	}

	/**
	 * 获取当前显示文本格式化
	 */
	private String getTreeTextFormat() {
		ITreeListView treeView = this.getTreeListView();
		if (treeView != null) {
			ITreeModel treeModel = treeView.getTreeModel();
			if (treeModel instanceof TreeListModel) {
				TreeListModel treeListModel = (TreeListModel) treeModel;
				return treeListModel.getTextFormat();
			}
		}
		return "";
	}

	/**
	 * 刷新树子节点
	 */
	private List<TreeNode> getTreeChildren(String nodeId, String textFormat, List<QFilter> qfs, String entity) {
		ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
		// The standard id is derived from the bill form id and parsed back to a Long for the
		// filter.
		String standardId = String.valueOf(PbdGroupStandardUtils.getMaterialGroupType(param.getBillFormId()));
		Set<Long> useOrgIds = getUseOrgIds(param, entity, standardId);
		Set<Long> orgIds = getOrgAndParentOrg(entity, useOrgIds);
		QFilter qFilter = new QFilter("standard", "=", Long.valueOf(standardId));
		if (ROOT_NODE_ID.equals(nodeId))
			nodeId = "0";
		QFilter parentFilter = new QFilter(PROP_PARENT, "=", Long.valueOf(nodeId));
		QFilter createOrgFilter = new QFilter("createorg", "in", orgIds);
		List<QFilter> qFilters = new ArrayList<>(4);
		List<QFilter> commonQfilters = new ArrayList<>(4);
		String isShowAllNoOrg = (String) param.getCustomParam("isShowAllNoOrg");
		// With no org ids, the createorg condition is skipped, just as when the custom parameter
		// "isShowAllNoOrg" is "true".
		if (orgIds == null || orgIds.size() <= 0) {
			isShowAllNoOrg = "true";
		}
		if (!"true".equals(isShowAllNoOrg)) {
			commonQfilters.add(createOrgFilter);
		}
		QFilter enableFilter = new QFilter("enable", "=", "1");
		commonQfilters.add(enableFilter);
		commonQfilters.add(qFilter);
		if (qfs != null && qfs.size() > 0) {
			commonQfilters.addAll(qfs);
		}
		// commonQfilters leaves out the parent condition, so buildTreeNodes can reuse it for child
		// lookups and for recursive loads.
		qFilters.addAll(commonQfilters);
		qFilters.add(parentFilter);
		List<TreeNode> treeNodes = new ArrayList<>();
		// Direct children of the node, ordered by number ascending.
		DynamicObjectCollection datas = QueryServiceHelper.query(MATERIAL_GROUP_ENTITY,
				"id,number,name,parent,longnumber,isleaf", qFilters.toArray(new QFilter[0]), "number asc");
		treeNodes.addAll(buildTreeNodes(datas, textFormat, commonQfilters, MATERIAL_GROUP_ENTITY));
		return treeNodes;
	}

	/**
	 * 组装树节点
	 */
	private List<TreeNode> buildTreeNodes(List<DynamicObject> groups, String textFormat, List<QFilter> qfs,
									String entity) {

		List<TreeNode> treeNodes = new ArrayList<>();
		// Holds "true" only while click is reloading the tree, and this decides whether children
		// are loaded recursively.
		String isOpenAll = this.getView().getPageCache().get(OP_OPEN);
		Set<Long> parentIds = new HashSet<>(groups.size());
		for (DynamicObject group : groups) {
			parentIds.add(group.getLong("id"));
		}
		List<Long> containsNode = new ArrayList<Long>();
		if (parentIds.size() > 0) {
			List<QFilter> qFilters = new ArrayList<>();
			qFilters.addAll(qfs);
			QFilter qFilter = new QFilter("parent", "in", parentIds);
			qFilters.add(qFilter);
			// One grouped query over parent, run under the same common filters, finds which of the
			// returned groups have at least one child, instead of one query per group.
			try (
					DataSet dataSet = QueryServiceHelper.queryDataSet("CategoryGroupStandardListPlugin", entity, "parent",
							qFilters.toArray(new QFilter[0]), null)) {
				GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{PROP_PARENT});
				DataSet finish = groupbyDataSet.finish();
				for (Row row : finish) {
					containsNode.add(row.getLong(PROP_PARENT));
				}
			}
			parentIds.clear();
		}

		for (DynamicObject group : groups) {
			// Rows with id 0 are never turned into nodes.
			if (group.getLong("id") != 0) {
				TreeNode treeNode = new TreeNode();
				treeNode.setId(group.getString("id"));
				Long parent = group.getLong(PROP_PARENT);
				// Top-level groups, whose parent is 0, are attached to ROOT_NODE_ID.
				treeNode.setParentid(parent == 0 ? ROOT_NODE_ID : group.getString(PROP_PARENT));
				treeNode = getLocaleStringName(group, textFormat, treeNode);
				treeNode.setLongNumber(group.getString("longnumber"));
				// Leaf groups get no child list; groups with children get either their loaded
				// subtree (expand-all) or an empty list.
				if (containsNode.contains(group.getLong("id"))) {
					if ("true".equals(isOpenAll)) {
						// The recursive call reads the page cache flag again, so the whole subtree
						// loads while it is "true".
						treeNode.addChildren(getTreeChildren(group.getString("id"), textFormat, qfs, entity));
						treeNode.setIsOpened(true);
						treeNode.setExpend(true);
					} else {
						treeNode.addChildren(new ArrayList<TreeNode>());
					}
				}
				treeNodes.add(treeNode);
			}
		}
		return treeNodes;
	}

	/**
	 * 获取可以使用的组织数据
	 */
	protected Set<Long> getUseOrgIds(ListShowParameter param, String entity, String standard) {
		Set<Long> useOrgIds = null;
		// Cache hit: the set is read from JSON in the page cache; on a miss it is computed from
		// the cached createOrg and stored.
		String useOrgsStr = this.getPageCache().get("createOrgs");
		if (StringUtils.isNotBlank(useOrgsStr)) {
			useOrgIds = SerializationUtils.fromJsonString(useOrgsStr, Set.class);
		}
		if (useOrgIds == null) {
			String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);
			useOrgIds = PbdGroupStandardUtils.getCreateOrgs(param, entity, createOrg);
			this.getPageCache().put("createOrgs", SerializationUtils.toJsonString(useOrgIds));
		}
		return useOrgIds;
	}

	/**
	 * 获取可以使用的组织
	 */
	protected Set<Long> getOrgAndParentOrg(String entity, Set<Long> useOrgs) {
		Set<Long> orgs = null;
		// Same caching pattern as getUseOrgIds, under the page cache key "orgs".
		String orgsStr = this.getPageCache().get("orgs");
		if (StringUtils.isNotBlank(orgsStr)) {
			orgs = SerializationUtils.fromJsonString(orgsStr, Set.class);
		}
		if (orgs == null) {
			orgs = PbdGroupStandardUtils.getGroupOrgId(entity, useOrgs);
			this.getPageCache().put("orgs", SerializationUtils.toJsonString(orgs));
		}
		return orgs;
	}

	protected TreeNode getLocaleStringName(DynamicObject group, String textFormat, TreeNode treeNode) {
		String name = group.getString("name");
		String number = group.getString("number");
		if (StringUtils.isBlank(name))
			name = group.getString("name");
		// Example: format "{code} {name}" with number "01" and name "Steel" gives "01 Steel"; a
		// placeholder stays when its value is blank, and a blank result falls back to the name.
		String text = textFormat;
		if (StringUtils.isNotBlank(textFormat)) {
			if (textFormat.contains("{name}") && StringUtils.isNotBlank(name)) {
				text = StringUtils.replace(textFormat, "{name}", name);
			}
			if (textFormat.contains("{code}") && StringUtils.isNotBlank(number)) {
				text = StringUtils.replace(text, "{code}", number);
			}
		}
		if (StringUtils.isBlank(text)) {
			treeNode.setText(name);
		} else {
			treeNode.setText(text);
		}
		return treeNode;
	}

	/**
	 * 分类标准刷新分类数据
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// The row filter follows whichever tree node has focus.
		String nodeId = this.getTreeListView().getTreeView().getTreeState().getFocusNodeId();
		List<QFilter> qFilters = e.getQFilters();
		// No filter is added when the root is focused, so all rows show.
		QFilter filter = genRefreshFilter(nodeId);
		if (filter != null) {
			qFilters.add(filter);
		}
	}

	/**
	 * 生成刷新过滤条件
	 */
	private QFilter genRefreshFilter(String nodeId) {
		ListShowParameter param = (ListShowParameter) getView().getFormShowParameter();
		String billFormId = param.getBillFormId();
		long standardId = PbdGroupStandardUtils.getMaterialGroupType(billFormId);
		QFilter qFilter = null;
		if (ROOT_NODE_ID.equals(nodeId))
			nodeId = "0";
		if (!"0".equals(nodeId)) {
			Set<Long> useOrgs = getUseOrgIds(param, billFormId, String.valueOf(standardId));
			Set<Long> groupOrgs = getOrgAndParentOrg(billFormId, useOrgs);

			// Group ids for the focused node under this standard, limited to the cached group
			// orgs.
			List<Long> groupIds = PbdGroupStandardUtils.queryGroupsByGroupId(MATERIAL_GROUP_ENTITY,
					String.valueOf(standardId), nodeId, groupOrgs);

			QFilter groupFilter = new QFilter("group", "in", groupIds);
			if (groupIds != null) {
				groupFilter.and("standard", "=", standardId);

				Set<Long> materials = new HashSet<>();
				// Collects every material linked to those groups under this standard in
				// bd_materialgroupdetail.
				try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
						"bd_materialgroupdetail", "material,group,standard", new QFilter[]{groupFilter}, null)) {
					for (Row row : dataSet) {
						materials.add(row.getLong("material"));
					}
				}
				// 加入物料id0
				materials.add(0L);
				// A row must match one of the collected materials and one of the group ids.
				qFilter = new QFilter("material.id", "in", materials);
				groupIds.add(0L);// 加入分类id0
				qFilter.and("category.id", "in", groupIds);
			}
		}
		return qFilter;
	}

	/**
	 * 展开全部树节点
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctr = ((Control) evt.getSource());
		if (ctr != null) {
			String itemKey = ctr.getKey();
			if (OP_OPEN.equals(itemKey)) {
				TreeView treeView = this.getTreeListView().getTreeView();
				String oldFocusNodeId = treeView.getTreeState().getFocusNodeId();// 原选中节点
				// When no root can be created, the whole tree view is refreshed instead.
				TreeNode root = this.getTreeModel().createRootNode();
				if (root == null) {
					treeListView.refreshTreeView();
				} else {
					// The flag is set before the child query, so buildTreeNodes loads every level,
					// and reset afterwards so later refreshes load one level at a time.
					this.getPageCache().put(OP_OPEN, "true");
					// Removes all nodes and re-adds the root, so the reload starts from an empty
					// tree.
					this.treeListView.getTreeView().deleteAllNodes();
					treeView.addNode(root);
					this.treeListView.getTreeView().queryTreeNodeChildren(root.getParentid(), root.getId());
					//树已展开原选中节点不为空,选中原选中节点
					if (oldFocusNodeId != null && !ROOT_NODE_ID.equals(oldFocusNodeId)) {
						// Clicking the old node again also makes setFilter apply that node's row
						// filter.
						treeView.treeNodeClick("", oldFocusNodeId);
					}
					this.getPageCache().put(OP_OPEN, "false");
				}
			}
		}
	}

	/**
	 * 展开树节点时刷新该节点
	 */
	public void expendTreeNode(TreeNodeEvent e) {
		TreeNode rootNode = this.getTreeModel().getRoot();
		String nodeId = (String) e.getNodeId();
		TreeNode treeNode = rootNode != null && !StringUtils.isBlank(nodeId) ? rootNode.getTreeNode(nodeId, 20) : null;
		if (treeNode != null) {
			// The node is reloaded through the tree model, marked opened and handed back to the
			// event as the expanded node.
			TreeNode node = this.getTreeListView().getTreeModel().refreshNode(nodeId);
			if (node != null) {
				node.setIsOpened(true);
				e.setExpandedNode(node);
			}
		}
	}

	/**
	 * 过滤栏搜索事件
	 */
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
		this.filterValues = args.getSearchClickEvent().getFilterValues();
		List<Map<String, List<Object>>> customFiterList = this.filterValues.get("customfilter");
		if (customFiterList == null) {
			return;
		}
		// 应用组织过滤器
		String customfilterSer = SerializationUtils.toJsonString(customFiterList);
		// The serialized custom filter list is kept in the page cache under "customfilter".
		this.getPageCache().remove("customfilter");
		this.getPageCache().put("customfilter", customfilterSer);
		String orgId = null;
		// Only the first entry whose first FieldName is "useorg.id" and that has a value is used;
		// its first value becomes the org id.
		for (Map<String, List<Object>> customFiter : customFiterList) {
			List<Object> fieldNames = customFiter.get("FieldName");
			if (fieldNames == null || fieldNames.size() == 0 || !(USEORG_FILEDNAME + ".id").equals(fieldNames.get(0))) {
				continue;
			}
			List<Object> orgIds = customFiter.get("Value");
			if (orgIds == null || orgIds.size() == 0) {
				continue;
			}
			orgId = String.valueOf(orgIds.get(0));
			String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);
			// The same org as before leaves the tree and the caches untouched.
			if (orgId.equals(createOrg)) {
				return;
			}
			this.getPageCache().put(PGCACHE_CREATEORG, orgId);
			// Clearing both cached org sets makes getUseOrgIds and getOrgAndParentOrg recompute
			// them for the new org.
			this.getPageCache().put("createOrgs", null);
			this.getPageCache().put("orgs", null);
			ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
			String billFormId = param.getBillFormId();
			String groupStandard = String.valueOf(PbdGroupStandardUtils.getMaterialGroupType(billFormId));
			if (StringUtils.isBlank(groupStandard)) {
				TreeView treeView = this.getTreeListView().getTreeView();
				TreeNode root = this.getTreeModel().createRootNode();
				if (root == null) {
					treeListView.refreshTreeView();
				} else {
					this.treeListView.getTreeView().deleteAllNodes();
					treeView.addNode(root);
					treeView.treeNodeClick("", root.getId());
				}
				return;
			}
			TreeView treeView = this.getTreeListView().getTreeView();
			TreeNode root = this.getTreeModel().createRootNode();
			if (root == null) {
				treeListView.refreshTreeView();
			} else {
				// Rebuilds the tree from the root, and clicking the root loads its children with
				// the new org sets.
				this.treeListView.getTreeView().deleteAllNodes();
				treeView.addNode(root);
				treeView.treeNodeClick("", root.getId());
			}
			// Later custom filter entries are not looked at.
			break;
		}
	}

}
