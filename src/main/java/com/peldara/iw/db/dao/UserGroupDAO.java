/*
 * Reads and writes user-to-group links in the USER_GROUP table and USER_GROUP_VIEW, and turns
 * those links into dom4j group-tree XML. Query methods each open a fresh DbUtil connection and
 * close it in finally; they log failures and return whatever was collected so far. The delete
 * methods turn auto-commit off and commit on success. delUser and delGroup recurse through child
 * users or child groups before deleting the links of the item itself. The XML builders walk the
 * group hierarchy from level 1 through GroupDAO and decide node by node what to attach, using maps
 * of visible groups keyed by group time id.
 */
package com.peldara.iw.db.dao;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;
import com.peldara.iw.model.Group;
import com.peldara.iw.model.User;
import com.peldara.iw.model.UserGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class UserGroupDAO {

	/**
	 * Reads the group, user and USER_GROUP id columns from the current row without moving the
	 * cursor, so the row must carry all of them, as USER_GROUP_VIEW rows do. If a column read
	 * throws SQLException, the trace is printed and the partly filled object is still returned.
	 */
	public UserGroup setUserGroup(ResultSet rs)
	{
		if(rs == null)
			return null;
		
		UserGroup userGroup = new UserGroup();
		GroupDAO groupDao = new GroupDAO();
		UserDAO userDao = new UserDAO();
		try {
			userGroup.setGroup(groupDao.setGroup(rs));
			userGroup.setUserGroupId(rs.getInt("USER_GROUP_ID"));
			userGroup.setGroupTimeId(rs.getLong("GROUP_TIME_ID"));
			userGroup.setUserTimeId(rs.getLong("USER_TIME_ID"));
			userGroup.setUser(userDao.setUser(rs));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userGroup;
	}
	
	 /**
	  * Removes every link in one statement. If the table is already empty, executeUpdate returns 0
	  * and the method returns false before commit is reached.
	  */
	 public boolean cleanTable()
	    {
	    	DbUtil util = new DbUtil();
	    	try {
				Connection con = util.getConnection();
				con.setAutoCommit(false);
				 String sql = "DELETE FROM USER_GROUP";

				PreparedStatement pstmt = con.prepareStatement(sql);
				
				if( pstmt.executeUpdate()==0 )
				{
					return false;
				}
				con.commit();
			} catch (Exception e) {
				LazyLog.warning(this, "clean groups e="+  e.toString());
	    		return false;
			}
	    	finally
	    	{
	    		util.close();
	    	}
	    	
	    	return true;
	    }
	
	 /**
	  * Maps every view row through setUserGroup. If an exception occurs, the rows read so far are
	  * still returned.
	  */
	 public List<UserGroup> getAll()
	 {
		 List<UserGroup> usrGrpList = new ArrayList<UserGroup>();
		 
		 DbUtil util = new DbUtil();
		 try
		 {
	    		Connection con = util.getConnection();
	    		String sql = "SELECT * from USER_GROUP_VIEW ";

				PreparedStatement ps = con.prepareStatement(sql);

				ResultSet rs = ps.executeQuery();
	        	while(rs.next())
	        	{
	        		UserGroup userGroup = setUserGroup(rs);
	        		
	        		usrGrpList.add(userGroup);
	        	}

	    	} catch (Exception e) {
	    		LazyLog.warning(this, e.toString());
	    	}
	    	finally
	    	{
	    		util.close();
	    	}
	    	
	    	return usrGrpList; 
	     
	 }
	 
	 	 
	 /**
	  * Lists the user's linked groups in GROUP_NAME order. A group above groupLevel is dropped,
	  * one equal to it is kept, and one below it is replaced by its descendants at groupLevel.
	  * Results are not deduplicated, so a descendant reached through two linked ancestors appears
	  * twice.
	  */
	 public List<Group> getGroupsByOwnerAndLevel(long userTimeId , int groupLevel)
	 {
		 List<Group> groupList = new ArrayList<Group>();
		 DbUtil util = new DbUtil();
		 try
		 {
	    		Connection con = util.getConnection();
	    		String sql = "SELECT * from USER_GROUP_VIEW WHERE USER_TIME_ID = ? ORDER BY GROUP_NAME ";

				PreparedStatement ps = con.prepareStatement(sql);
				ps.setLong(1,userTimeId);

				ResultSet rs = ps.executeQuery();
				GroupDAO groupDao = new GroupDAO();
	        	while(rs.next())
	        	{
	        		Group group = groupDao.setGroup(rs);
	        		if(group.getLevel() > groupLevel)
	        		{
	        			continue;
	        		}
	        		else if (group.getLevel() == groupLevel)
	        		{
	        			groupList.add(group);
	        		}
	        		else
	        		{
	        			// Example: with groupLevel 3, a linked level-1 group yields the level-3
	        			// groups found below it through the recursive search.
	        			List<Group> rsList = getGroupsByParentId(group.getTime_id() , groupLevel);
	        			
	        			if(rsList.size() <= 0)
	        			{
	        				continue;
	        			}
	        			
	        			Iterator<Group> childList = rsList.iterator();
	        			while(childList.hasNext())
	        			{
	        				groupList.add( childList.next());
	        			}
	        			
	        		}
	        		
	        		
	        		
	        	}

	    	} catch (Exception e) {
	    		LazyLog.warning(this, e.toString());
	    	}
	    	finally
	    	{
	    		util.close();
	    	}
	    	
	    	return groupList;
	 }
	 

	 // Collects the descendant groups of the given parent that sit at the given level
	 public List<Group> getGroupsByParentId(long parentTimeId, int groupLevel)
	 {
		
		 // Follows the same keep, drop and descend rule as getGroupsByOwnerAndLevel, starting from
		 // the direct children returned by GroupDAO. It stops at the first match on each branch
		 // and does not search below a group at groupLevel.
		 List<Group> returnList = new ArrayList<Group>();

		 GroupDAO groupDao = new GroupDAO();
		 List<Group> rsList = groupDao.getGroupsByParentId(parentTimeId);
		 
		 Iterator<Group> childList = rsList.iterator(); 
		 while(childList.hasNext())
		 {
			Group gp = childList.next();
			
			 // A child whose level is already past groupLevel is skipped, along with everything
			 // under it.
			 if(gp.getLevel() > groupLevel)
			 {
				continue;
			 }
			 else if (gp.getLevel() == groupLevel)
			 {
				returnList.add(gp); 
				continue;
			 }
			 else
			 {
				// Recursion ends when a branch has no children at a level at or below groupLevel.
				// A branch with no matches returns an empty list and adds nothing.
				List<Group> rsList2 = getGroupsByParentId(gp.getTime_id() , groupLevel);
			 
				if(rsList2.size() <= 0)
				{
					continue;
				}
				
				Iterator<Group> iter = rsList2.iterator();
				while(iter.hasNext())
				{
					returnList.add(iter.next());	
				}
			
				
			 }
		 }
		 return returnList;
	 }
	 
	 /**
	  * Returns the smallest TREE_LEVEL among the user's links. It returns 1 when the user has no
	  * links (MIN yields NULL, checked through getObject) and when the query fails.
	  */
	 public int getUserLowestLevel(long userTimeId)
	 {
		 int lv = 1; // default group level
		 DbUtil util = new DbUtil();
		 try
		 {
	    		Connection con = util.getConnection();
	    		String sql = "select MIN(TREE_LEVEL) MIN_LEVEL from USER_GROUP_VIEW where USER_TIME_ID = ?";
				PreparedStatement ps = con.prepareStatement(sql);
				ps.setLong(1,userTimeId);
				ResultSet rs = ps.executeQuery();
	        	if(rs.next() && rs.getObject("MIN_LEVEL") != null)
	        	{
	        		return rs.getInt("MIN_LEVEL");
	        	}
	        	return 1;
	    	} catch (Exception e) {
	    		 LazyLog.warning(this, e.toString());
	    		 return lv;
	    	}
	    	finally
	    	{
	    		util.close();
	    	}
	 }

	 
	 /**
	  * Lets the database filter on TREE_LEVEL, so only exact-level links are returned, with no
	  * descent into children.
	  */
	 public List<Group> getGroupsByUserAndLevel(long userTimeId , int groupLevel)
	 {
		 List<Group> groupList = new ArrayList<Group>();
		 DbUtil util = new DbUtil();
		 try
		 {
	    		Connection con = util.getConnection();
	    		String sql = "SELECT * from USER_GROUP_VIEW WHERE USER_TIME_ID = ? AND TREE_LEVEL = ? ORDER BY GROUP_NAME ";

				PreparedStatement ps = con.prepareStatement(sql);
				ps.setLong(1,userTimeId);
				ps.setInt(2,groupLevel);


				ResultSet rs = ps.executeQuery();
				GroupDAO groupDao = new GroupDAO();
	        	while(rs.next())
	        	{
	        		Group obj = groupDao.setGroup(rs);
	        		
	        		groupList.add(obj);
	        	}

	    	} catch (Exception e) {
	    		 LazyLog.warning(this, e.toString());
	    	}
	    	finally
	    	{
	    		util.close();
	    	}
	    	
	    	return groupList;
	 }
	 
	 
	 public List<Group> getGroupsByUserTimeId(long userTimeId)
	 {
		 List<Group> groupList = new ArrayList<Group>();
		 DbUtil util = new DbUtil();
		 try
		 {
	    		Connection con = util.getConnection();
	    		String sql = "SELECT * from USER_GROUP_VIEW WHERE USER_TIME_ID = ? ORDER BY GROUP_NAME ";

				PreparedStatement ps = con.prepareStatement(sql);
				ps.setLong(1,userTimeId);

				ResultSet rs = ps.executeQuery();
				GroupDAO groupDao = new GroupDAO();
	        	while(rs.next())
	        	{
	        		Group obj = groupDao.setGroup(rs);
	        		
	        		groupList.add(obj);
	        	}

	    	} catch (Exception e) {
	    		 LazyLog.warning(this, e.toString());
	    	}
	    	finally
	    	{
	    		util.close();
	    	}
	    	
	    	return groupList;
	 }
	 
	 
	 /**
	  * Indexes every group by time id. When GroupDAO.getAll returns the same id twice, the first
	  * group is kept.
	  */
	 public HashMap<Long, Group> getFullGroupsHashMap()
	 {
		 HashMap<Long,Group> groupsHashMap = new HashMap<Long,Group>();
		
		 GroupDAO grpDao = new GroupDAO();
		 List<Group> list = grpDao.getAll();
		 Iterator<Group> it =  list.iterator(); 
		 while ( it.hasNext()) 
		 {
             Group grp = it.next();
			 // A lookup and put-if-absent keeps the first occurrence. A plain put would let later
			 // duplicates replace it.
			 Group child = groupsHashMap.get(grp.getTime_id());
             if(child == null)
            	 groupsHashMap.put(grp.getTime_id(),grp);	 
		 }
		 return groupsHashMap;
	 }
	 
	 
	 
	 
	 /**
	  * Builds the set of groups the user can see, made of each linked group plus everything
	  * getFullChildGroupsByParentTimeid returns under it.
	  */
	 public HashMap<Long, Group> getGroupsHashMapByUserTimeId(long userTimeId)
	 {
		 HashMap<Long,Group> groupsHashMap = new HashMap<Long,Group>();
		 
		 // A time id of 0 or less means no particular user, and the result is every group.
		 if(userTimeId <= 0)
			 return getFullGroupsHashMap();
		 
		 DbUtil util = new DbUtil();
		 try
		 {
	    		Connection con = util.getConnection();
	    		String sql = "SELECT * from USER_GROUP_VIEW WHERE USER_TIME_ID = ? ORDER BY GROUP_NAME ";

				PreparedStatement ps = con.prepareStatement(sql);
				ps.setLong(1,userTimeId);

				ResultSet rs = ps.executeQuery();
				GroupDAO groupDao = new GroupDAO();
	        	while(rs.next())
	        	{
	        		Group obj = groupDao.setGroup(rs);

	        		// Directly linked groups always overwrite an existing entry. Descendants below
	        		// are added only when absent, so a linked group keeps its own row's object.
	        		groupsHashMap.put(obj.getTime_id(),obj);
	        		
	        		List<Group> grplist = groupDao.getFullChildGroupsByParentTimeid(obj.getTime_id());
	    			
	    	   	    Iterator<Group>  it =  grplist.iterator(); 
	    			while ( it.hasNext()) 
	    		    {
	                   Group grp = it.next();
	    			   Group child = groupsHashMap.get(grp.getTime_id());
	                   if(child == null)
	                	   groupsHashMap.put(grp.getTime_id(),grp);	 
	    			}  	
	        	}

	    	} catch (Exception e) {
	    		 LazyLog.warning(this, e.toString());
	    	}
	    	finally
	    	{
	    		util.close();
	    	}
	    	
	    	return groupsHashMap;
	 }
	 
	
	 
	 
	 /**
	  * Returns false if no row was inserted or the insert threw an exception. There is no explicit
	  * commit, so the connection's own auto-commit setting applies.
	  */
	 public boolean addUserGroup(long userTimeId , long groupTimeId)
	 {
		 DbUtil util = new DbUtil();
		 try
		 {
	    		Connection con = util.getConnection();
	    		String sql = "INSERT INTO USER_GROUP(USER_TIME_ID, GROUP_TIME_ID) VALUES(?, ?)";

				PreparedStatement ps = con.prepareStatement(sql);
				
				ps.setLong(1,userTimeId);
				ps.setLong(2,groupTimeId);
				
				// Insert Error
				if( ps.executeUpdate()==0)
				{
					return false;
				}
			
	    	} catch (Exception e) {
	    		 LazyLog.warning(this, e.toString());
	    		 return false;
	    	}
	    	finally
	    	{
	    		util.close();
	    	}
	    	
	    	return true;
	 }
	 
	 /**
	  * Walks down the user hierarchy depth first, deleting the links of child users before those
	  * of this user. The results of the recursive calls are ignored, and only the top user's
	  * delete result is returned.
	  */
	 public boolean delUser(long userTimeId)
	 {
		 UserDAO userDao = new UserDAO();
		 List<User> usrList = userDao.getUserByParentId(userTimeId);
		 	Iterator<User> userIt = usrList.iterator(); 
			while(userIt.hasNext())
			{
				User userObj = userIt.next();
				delUser(userObj.getUserTimeId());
			}
			boolean deleted = delUserGroupByUserTimeId(userTimeId);

		 return deleted;	
	 }
	 
	 /**
	  * Deletes all of this user's links in one transaction. Zero deleted rows still counts as
	  * success, because only a negative count returns false.
	  */
	 public boolean delUserGroupByUserTimeId(long userTimeId)
	 {

		 DbUtil util = new DbUtil();
		 Connection con = util.getConnection();
		 try
		 {
			 con.setAutoCommit(false);
		    String sql = "DELETE FROM USER_GROUP WHERE USER_TIME_ID = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
	
			pstmt.setLong(1,userTimeId);
	
			// Delete Error
			if( pstmt.executeUpdate() < 0 )
			{
				return false;
			}
			
			con.commit();
		} catch (Exception e) 
	    {
	    	try {
				// Rolls back after any failure. If the rollback itself fails, its trace is printed
				// and false is returned without logging the original exception.
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;
			}
	    	LazyLog.warning(this, e.toString());
	    	return false;
	    }
		finally
		{
			util.close();
		}
		return true;
	 }
	 
	 /**
	  * Recursively removes links for every descendant group before this group's own links. Only
	  * the top-level delete result is returned.
	  */
	 public boolean delGroup(long groupTimeId)
	 {
		 GroupDAO grpDao = new GroupDAO();
		 List<Group> childGroups = grpDao.getGroupsByParentId(groupTimeId); 
	
		 Iterator<Group> it = childGroups.iterator();
		
		 while (it.hasNext()) 
		 {
		     Group childGroup = it.next();
		     delGroup (childGroup.getTime_id());
		 }
		 return delUserGroupByGroupTimeId(groupTimeId);
	 }
	 
	 
	 
	 /**
	  * Same transaction pattern as delUserGroupByUserTimeId, filtered by group instead of user.
	  */
	 public boolean delUserGroupByGroupTimeId(long groupTimeId)
	 {
	
		 DbUtil util = new DbUtil();
		 Connection con = util.getConnection();
		 try
		 {
			 con.setAutoCommit(false);
		    String sql = "DELETE FROM USER_GROUP WHERE GROUP_TIME_ID = ? ";
			PreparedStatement pstmt = con.prepareStatement(sql);
	
			pstmt.setLong(1,groupTimeId);
			// Delete Error
			if( pstmt.executeUpdate() < 0 )
			{
				return false;
			}
			con.commit();
		} catch (Exception e) 
	    {
	    	try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;
			}
	    	LazyLog.warning(this, e.toString());
	    	return false;
	    }
		finally
		{
			util.close();
		}
		return true;
	 }

	 /**
	  * Removes a single user-group pair. Deleting a pair that does not exist affects 0 rows and
	  * still returns true.
	  */
	 public boolean delUserGroup(long userTimeId,long groupTimeId)
	 {
	
		 DbUtil util = new DbUtil();
		 Connection con = util.getConnection();
		 try
		 {
			 con.setAutoCommit(false);
		    String sql = "DELETE FROM USER_GROUP WHERE USER_TIME_ID = ? AND GROUP_TIME_ID = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
	
			pstmt.setLong(1,userTimeId);
			pstmt.setLong(2,groupTimeId);
			// Delete Error
			if( pstmt.executeUpdate() < 0 )
			{
				return false;
			}
			con.commit();
		} catch (Exception e) 
	    {
	    	try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;
			}
	   		LazyLog.warning(this, e.toString());
	   		return false;
	    }
		finally
		{
			util.close();
		}
		return true;
	 }
	
	 
	 /**
	  * Fills root with the tree built by GroupDAO.findNextLevel from every group at the user's
	  * lowest linked level. It then serializes the whole owning document, so root must already
	  * belong to a Document.
	  */
	 public String getGroupTreeXMLByLowestLevel(Element root ,long userTimeId)
	 {
		 String outStr = "";
		 GroupDAO groupDao = new GroupDAO();
		 int minLevel = getUserLowestLevel(userTimeId);
		 List<Group> groupList = groupDao.getGroupsByLevel(minLevel);
		 groupDao.findNextLevel( root, groupList);
		 outStr = root.getDocument().asXML();
		 
		 return outStr;
	 }
	 
	 public String getGroupTreeXMLByUser(Element root ,long userTimeId)
	 {
		 String outStr = "";
		 GroupDAO groupDao = new GroupDAO();
		 UserDAO userDao = new  UserDAO();
		 /* Check User Power */
		 User userObj = userDao.getUserByTimeId(userTimeId);
	
		 // Is Power User
		 if(userObj.getUserPower() == 0)
		 {
			 // A user with userPower 0 skips the membership filter. The full tree is built from
			 // the lowest level linked to the fixed user time id 1.
			 return getGroupTreeXMLByLowestLevel(root, 1);
		 }
		 
		 // Other users get a tree that starts from every level-1 group. If there are none, root is
		 // left unchanged and the document is serialized as it stands.
		 List<Group> groupList = groupDao.getGroupsByLevel(1);
		 if(groupList.size( ) > 0)
		 {
			HashMap<Long,Group> groupsHashMap =  this.getGroupsHashMapByUserTimeId(userTimeId);
		    // The map is consumed: addUserOwnChildNodes removes each group it matches.
		    addUserOwnChildNodes(root,groupList,groupsHashMap,false);
		 }
	 	
		 outStr = root.getDocument().asXML();
		 return outStr;
	 }
	 
	 
	 /**
	  * Builds the tree of groups the parent user can see but this user cannot. A user with
	  * userPower 0 gets an empty string and root is not touched.
	  */
	 public String getReverseGroupTreeXMLByUser(Element root ,long userTimeId)
	 {
		 String outStr = "";
		 GroupDAO groupDao = new GroupDAO();
		 UserDAO userDao = new  UserDAO();
		 /* Check User Power */
		 User userObj = userDao.getUserByTimeId(userTimeId);
		 User parentUser = userDao.getUserByTimeId(userObj.getParentTimeId());

		 // Is Power User
		 if(userObj.getUserPower() == 0)
		 {
			 return outStr;
		 }
		 
		 List<Group> groupList = groupDao.getGroupsByLevel(1);
		 if(groupList.size( ) > 0)
		 {
			 HashMap<Long,Group> parentGroupsHashMap = null;
			 
			 // A parent with userPower 0 is compared against all groups. Any other parent is
			 // compared against its own visible groups.
			 if(parentUser.getUserPower() != 0)
				 parentGroupsHashMap =  this.getGroupsHashMapByUserTimeId(userObj.getParentTimeId()); 
			 else
				 parentGroupsHashMap = this.getFullGroupsHashMap(); 
				 
			 HashMap<Long,Group> selfGroupsHashMap =  this.getGroupsHashMapByUserTimeId(userTimeId);
			 // The stricter builder applies only when the parent has userPower 0, and only to the
			 // level-1 groups. Deeper levels always go through addUserOwnReverseChildNodes.
			 if(parentUser.getUserPower() == 0)
				 addUserOwnReverseChildNodes2(root,groupList,selfGroupsHashMap,parentGroupsHashMap,false);
			 else
				 addUserOwnReverseChildNodes(root,groupList,selfGroupsHashMap,parentGroupsHashMap,false);
		 }
	 	
		 outStr = root.getDocument().asXML();
		 return outStr;
	 }

	 /**
	  * Attaches to parentElement each group in parentList that is in userGroupMap, lies under a
	  * matched ancestor, or has an attached descendant. The return value reports whether anything
	  * was attached at this level. Since addSelf2Parent always equals addALLNodeChild here, the
	  * skip test reduces to "no attached descendant and not inside a matched subtree". Example:
	  * tree A-B-C with map {B, C}: C and B attach as visible, and A attaches as an invisible path
	  * node because its child attached.
	  */
	 public boolean addUserOwnChildNodes(Element parentElement,List<Group> parentList,HashMap<Long,Group> userGroupMap,boolean addAllChild)
	 {
		 boolean addNode2Parent = false;
		 if(parentList.size( ) <= 0) return addNode2Parent;
		 
		 Element childElement  = null;
		 List<Group> childList  = new ArrayList<Group>();
		  
		 Iterator<Group> groupIt = parentList.iterator(); 
		 GroupDAO groupDao = new GroupDAO();
		 while(groupIt.hasNext())
		 {
			 boolean addNode = false;
			 boolean addALLNodeChild = addAllChild;
		 	 boolean addSelf2Parent = addAllChild;

		 	 Group group = groupIt.next();
			 childList  = groupDao.getGroupsByParentId(group.getTime_id()); 
			 // Children are fetched before the match test so the recursion below can descend
			 // whether or not this group matched.
			 Group foundGroup = userGroupMap.get(group.getTime_id());
			 
			 group.setVisible(false);
		 	 if(foundGroup != null)
		 	 {
		 		 
		 		 // A matched group makes its whole subtree visible. Removing it from the map
		 		 // alters the caller's map, so a later lookup of the same id no longer matches.
		 		 addALLNodeChild = true;
		 		 addSelf2Parent = true;
		 		 addNode2Parent = true;

		 		 addNode = true;
		 		 group.setVisible(true);
		 		 // Remove map
		 		 userGroupMap.remove(foundGroup.getTime_id());
		 	 }

		 	 if(addALLNodeChild)
			 {
				 group.setVisible(true);
			 }
	
		 	 // The visibility flag is settled before the element is created and is not changed
		 	 // afterward.
		 	 childElement = group.createElementNode();
			 	
			 if(childList.size() > 0 ) 
			 {
				 // addNode becomes true if any descendant was attached, which keeps this node as a
				 // path to it.
				 addNode  =  addUserOwnChildNodes(childElement  ,childList , userGroupMap,addALLNodeChild);
			 }
			 
			 if( (!addNode && !addNode2Parent && !addALLNodeChild) || (!addNode && !addSelf2Parent) )
			 {
				// Skip
			 }
			 else
			 {
				 
				// addNode2Parent is shared by all siblings, so one attached sibling makes the
				// method return true.
				addNode2Parent  = true; 
			 	parentElement.add(childElement); 
			 }
		 } 
		 return addNode2Parent;
	 	 
	 }

	 /**
	  * Same walk as addUserOwnReverseChildNodes, but the groups passed in get a stricter rule. A
	  * group is shown only when the parent map has it and the self map does not, even when
	  * addAllChild was passed in as true.
	  */
	 public boolean addUserOwnReverseChildNodes2(Element parentElement,List<Group> parentList,HashMap<Long,Group> selfGroupMap,HashMap<Long,Group> parentGroupMap,boolean addAllChild)
	 {
		 boolean addNode2Parent = false;
		 if(parentList.size( ) <= 0) return addNode2Parent;
		 
		 Element childElement  = null;
		 List<Group> childList  = new ArrayList<Group>();
		  
		 Iterator<Group> groupIt = parentList.iterator(); 
		 GroupDAO groupDao = new GroupDAO();
		 while(groupIt.hasNext())
		 {
			 boolean addNode = false;
			 boolean addALLNodeChild = addAllChild;
		 	 boolean addSelf2Parent = addAllChild;

		 	 Group group = groupIt.next();
			 childList  = groupDao.getGroupsByParentId(group.getTime_id()); 
			 Group foundGroup = selfGroupMap.get(group.getTime_id());
			 // Membership in both maps decides the node. The parent map defines what may be shown,
			 // and the self map what is already shown to this user.
			 Group foundParentGroup = parentGroupMap.get(group.getTime_id());
			 
			 group.setVisible(false);
		 	 
			 /* visible to the parent user but not to this user */
			 if( foundGroup == null && foundParentGroup != null)
		 	 {
		 		 addALLNodeChild = true;
		 		 addSelf2Parent = true;
		 		 addNode2Parent = true;
		 		 
		 		 addNode = true;
		 		 group.setVisible(true);
		 	 }
			

			 /* already visible to this user, or not visible to the parent user: hide */
			 if( foundGroup != null || foundParentGroup == null)
			 {
				 // This override runs after the show branch, so it wins over an inherited
				 // addAllChild. It also clears the sibling-shared addNode2Parent, which becomes
				 // the return value.
				 addALLNodeChild = false;
		 		 addSelf2Parent = false;

		 		 addNode2Parent = false;

		 		 addNode = false;
		 		 group.setVisible(false);
			 }
		 	 
		 	 if(addALLNodeChild)
			 {
				 group.setVisible(true);
			 }
	
		 	 childElement = group.createElementNode();
			 	
			 if(childList.size() > 0 ) 
			 {
				 // Children are built with the non-strict builder, so below this level an
				 // inherited addALLNodeChild shows the whole subtree.
				 addNode  =  addUserOwnReverseChildNodes(childElement  ,childList , selfGroupMap,parentGroupMap,addALLNodeChild);
			 }
			 
			 if( (!addNode && !addNode2Parent && !addALLNodeChild) || (!addNode && !addSelf2Parent) )
			 {
				// Skip
			 }
			 else
			 {
				 
				addNode2Parent  = true; 
			 	parentElement.add(childElement); 
			 }
		 } 
		 return addNode2Parent;
	 	 
	 }
	 
	 /**
	  * Shows groups the parent map has and the self map lacks, together with every group beneath
	  * such a group. Groups above them are attached as invisible path nodes only when a descendant
	  * was attached.
	  */
	 public boolean addUserOwnReverseChildNodes(Element parentElement,List<Group> parentList,HashMap<Long,Group> selfGroupMap,HashMap<Long,Group> parentGroupMap,boolean addAllChild)
	 {
		 boolean addNode2Parent = false;
		 if(parentList.size( ) <= 0) return addNode2Parent;
		 
		 Element childElement  = null;
		 List<Group> childList  = new ArrayList<Group>();
		  
		 Iterator<Group> groupIt = parentList.iterator(); 
		 GroupDAO groupDao = new GroupDAO();
		 while(groupIt.hasNext())
		 {
			 boolean addNode = false;
			 boolean addALLNodeChild = addAllChild;
		 	 boolean addSelf2Parent = addAllChild;

		 	 Group group = groupIt.next();
			 childList  = groupDao.getGroupsByParentId(group.getTime_id()); 
			 Group foundGroup = selfGroupMap.get(group.getTime_id());
			 Group foundParentGroup = parentGroupMap.get(group.getTime_id());
			 
			 group.setVisible(false);
		 	 // Once a group qualifies, addALLNodeChild passes down, and its descendants become
		 	 // visible even if the self map already contains them.
		 	 if(foundGroup == null && foundParentGroup != null)
		 	 {
		 		 addALLNodeChild = true;
		 		 addSelf2Parent = true;
		 		 addNode2Parent = true;
		 		 addNode = true;
		 		 group.setVisible(true);
		 	 }
			 
		 	 if(addALLNodeChild)
			 {
				 group.setVisible(true);
			 }
	
		 	 childElement = group.createElementNode();
			 	
			 if(childList.size() > 0 ) 
			 {
				 // A group outside both rules is still attached, invisibly, when some descendant
				 // qualifies.
				 addNode  =  addUserOwnReverseChildNodes(childElement  ,childList , selfGroupMap,parentGroupMap,addALLNodeChild);
			 }
			 
			 if( (!addNode && !addNode2Parent && !addALLNodeChild) || (!addNode && !addSelf2Parent) )
			 {
				// Skip
			 }
			 else
			 {
				addNode2Parent  = true; 
			 	parentElement.add(childElement); 
			 }
		 } 
		 return addNode2Parent;
	 	 
	 }

}
