package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps a native cursor over the bookmark tree. The moveTo methods change its position in place. A
 * handle of 0 means released, and every method then throws 9999. Most methods read native code -14
 * as "not there" and return false or null for it instead of throwing.
 */
public class PDFBookmarkIterator {

	/**
	 * The BookmarkData class holds the data of a bookmark.
	 */
	public static class BookmarkData {
		/**
		 * Status values are bit flags and may be combined, e.g. STATUS_BOLD | STATUS_ITALIC |
		 * STATUS_EXPANDED is 0x07. STATUS_NORMAL means no flag is set.
		 */
		public static final int STATUS_NORMAL	= 0x00; 
		public static final int STATUS_BOLD		= 0x01;
		public static final int STATUS_ITALIC	= 0x02;
		public static final int STATUS_EXPANDED	= 0x04;
		
		/**
		 * Before native calls only the whole object is checked for null, so a null title is passed
		 * through as it is.
		 */
		public String title = null;
		public int color = 0;
		public int status = 0;
	}
	
	/**
	 * Positions for insert(). They must stay contiguous from 0 to 5, because insert range-checks
	 * against POS_FIRSTCHILD and POS_LASTSIBLING instead of each value.
	 */
	public static final int POS_FIRSTCHILD		= 0; 
	public static final int POS_LASTCHILD		= 1;
	public static final int POS_PREVIOUS		= 2;
	public static final int POS_NEXT   			= 3;
	public static final int POS_FIRSTSIBLING    = 4;
	public static final int POS_LASTSIBLING		= 5;

	/**
	 * Kept so cloneBookmark can give the copy the same document. Without it, cloning throws 9999.
	 */
	private PDFDocument document = null;
	private long bookmarkHandle = 0;
	protected PDFBookmarkIterator(PDFDocument doc, long handle) {
		this.document = doc;
		bookmarkHandle = handle;
	}
	
	/**
	 * Tests whether the iterator points to the root.
	 * 
	 * @return true if it points to the root, false otherwise.
	 * @throws PDFException
	 */
	public boolean isRoot() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);	
		Boolean isroot = new Boolean(false);
		int ret = Na_isRoot(bookmarkHandle, isroot);
		if(ret != 0)
			throw new PDFException(ret);
		return isroot;	
	}
	
	/**
	 * Tests whether the iterator points to the last child of its parent.<br><br>
	 * 
	 * @return true if it points to the last child, false otherwise.
	 * @throws PDFException
	 */
	public boolean isLastChild() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);	
		Boolean islast = new Boolean(false);
		int ret = Na_isLastChild(bookmarkHandle, islast);
		if(ret != 0)
			throw new PDFException(ret);
		return islast;	
	}
	
	/**
	 * Tests whether the iterator points to the first child of its parent.<br><br>
	 * 
	 * @return true if it points to the first child, false otherwise.
	 * @throws PDFException
	 */
	public boolean isFirstChild() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);	
		Boolean isfrist = new Boolean(false);
		int ret = Na_isFirstChild(bookmarkHandle, isfrist);
		if(ret != 0)
			throw new PDFException(ret);
		return isfrist;	
	}
	
	/**
	 * Tests whether the iterator points to a node which has child nodes.
	 * 
	 * @return true if it has child nodes, false otherwise.
	 * @throws PDFException
	 */
	public boolean hasChild() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);	
		Boolean haschild = new Boolean(false);
		int ret = Na_hasChild(bookmarkHandle, haschild);
		if(ret != 0)
			throw new PDFException(ret);
		return haschild;
	}
	
	/**
	 * Gets the number of actions for the current outline item.<br><br>
	 * 
	 * Note: Actions are instantiations of the PDFAction class; 
	 * so a single bookmark item may specify multiple actions.
	 * 
	 * @return An non-negative integer representing the action count.
	 * @throws PDFException
	 */
	public int countActions() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);	
		Integer count = new Integer(0);
		int ret = Na_countActions(bookmarkHandle, count);
		if(ret!= 0)
			throw new PDFException(ret);
		return count;
	}
	
	/**
	 * Gets the action of the specified action index.
	 * 
	 * @param index The index of the action to return, starting from 0.
	 * @return The PDFAction found or null if failed. It may be null when the 
	 * input param index is less than zero.
	 * @throws PDFException
	 */
	public PDFAction getAction(int index) throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		PDFAction action = null;
		// A negative index returns null without a native call. The released-handle check comes
		// first, so a released iterator still throws.
		if(index < 0) return null;
		
		Long handle = new Long(0);
		int ret = Na_getAction(bookmarkHandle, index, handle);
		if(ret != 0 && ret != -14 )
			throw new PDFException(ret);
		// -14 means no action at this index and leaves the result null.
		if (ret != -14) {
			// PDFAction.getAction(long) is not public, so it is called through reflection.
			try {  
	            Class<PDFAction> cls = PDFAction.class;  
	            Method method;  
	            // A static method is looked up by name with a long parameter and invoked with a
	            // null target. Any reflection failure is printed and the result stays null, so
	            // null cannot tell "no action" from a lookup error.
	            method = cls.getDeclaredMethod("getAction", long.class);
	            method.setAccessible(true);  
	            try {  
	            	action = (PDFAction) method.invoke(null, handle);  
	            } catch (IllegalArgumentException e) {   
	                e.printStackTrace();  
	            } catch (IllegalAccessException e) {   
	                e.printStackTrace();  
	            } catch (InvocationTargetException e) {  
	                e.printStackTrace();  
	            }  
	            method.setAccessible(false);  
	        } catch (SecurityException e) {   
	            e.printStackTrace();  
	        } catch (NoSuchMethodException e) {  
	            e.printStackTrace();  
	        } 
		}
		return action;
	}
	
	/**
	 * Gets the data of this bookmark.
	 * 
	 * @return The bookmark data.
	 * @throws PDFException
	 */
	public BookmarkData getBookmarkData() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);	
		BookmarkData data = new BookmarkData();
		// A fresh BookmarkData that the native call fills in and the caller then owns.
		int ret = Na_getBookmarkData(bookmarkHandle, data);
		if(ret != 0)
			throw new PDFException(ret);
		return data;	
	}
	
	/**
	 * Updates the data of this bookmark.
	 * 
	 * @param data The bookmark data.
	 * @throws PDFException 
	 */
	public void setBookmarkData(BookmarkData data) throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		if(null == data) throw new PDFException(-9);
		int ret = Na_setBookmarkData(bookmarkHandle, data);
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Updates the iterator to the root of the outline tree.<br><br>
	 * 
	 * Note: The moveTo...() functions are used to move around the bookmark tree.
	 * 
	 * @throws PDFException
	 */
	public void moveToRoot() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int err = Na_moveToRoot(bookmarkHandle);
		if (err!= 0)
			throw new PDFException(err);
	}
	
	/**
	 * Updates the iterator to the first child node of the current 
	 * bookmark (or the root).
	 * 
	 * @return true if there exist the first child, false otherwise.
	 * @throws PDFException
	 */
	public boolean moveToFirstChild() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int err = Na_moveToFirstChild(bookmarkHandle);
		// -14 means there is no such node and becomes false. Any other nonzero code throws. The
		// other moveTo methods follow the same rule.
		if(err != 0 && err != -14 )
			throw new PDFException(err);
		return (err == -14) ? false : true;
	}
	
	/**
	 * Moves the iterator to the next sibling of the current
	 * bookmark (or the root).
	 * 
	 * @return true if there exist the next sibling, false otherwise.
	 * @throws PDFException
	 */
	public boolean moveToNextSibling() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int err = Na_moveToNextSibling(bookmarkHandle);
		if(err != 0 && err != -14 )
			throw new PDFException(err);
		return (err == -14) ? false : true;
	}
	
	/**
	 * Updates the iterator to the parent of the current
	 * bookmark (or the root).
	 * 
	 * @return true if there exist its parent, false otherwise.
	 * @throws PDFException
	 */
	public boolean moveToParent() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int err = Na_moveToParent(bookmarkHandle);
		if(err != 0 && err != -14)
			throw new PDFException(err);
		return (err == -14) ? false : true;
	}
	
	/**
	 * Updates the iterator to the previous sibling of the current
	 * bookmark (or the root).
	 * 
	 * @return true if there exist previous sibling, false otherwise.
	 * @throws PDFException
	 */
	public boolean moveToPrevSibling() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int err = Na_moveToPrevSibling(bookmarkHandle);
		if(err != 0 && err != -14 )
			throw new PDFException(err);
		return (err == -14) ? false : true;
	}
	
	/**
	 * Updates the iterator to the specified bookmark position.
	 * @param position A bookmark position of a PDFBookmarkIterator.
	 * @return true if it successes, false otherwise.
	 * @throws PDFException
	 */
	public boolean moveToPos(BookmarkPos position)throws PDFException{
		if(bookmarkHandle == 0) throw new PDFException(9999);
		if(null == position || position.getHandle() == 0) 
			throw new PDFException(-9);
		
		int err = Na_moveToPos(bookmarkHandle, position.getHandle());
		if(err != 0 && err != -14)
			throw new PDFException(err);
		return (err == -14) ? false : true;
	}
	
	/**
	 * Inserts a new bookmark relative to the iterator.
	 * @param position Specifies the relative position from the
	 *  specified bookmark where the new bookmark is to be made.
	 *  @param data The data of the new bookmark.
	 *  @throws PDFException
	 */
	public void insert(int position, BookmarkData data) throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		// Only the six POS_ values 0..5 are accepted. For example, 6 or -1 throws -9 before any
		// native call.
		if(null == data || position < POS_FIRSTCHILD || position > POS_LASTSIBLING )
			throw new PDFException(-9);
		
		int err = Na_insert(bookmarkHandle, position, data);
		if(err != 0)
			throw new PDFException(err);
	}
	
	/**
	 * Removes the current bookmark (or the root) from the bookmarks tree.
	 * @throws PDFException
	 */
	public void remove()throws PDFException{
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int ret = Na_remove(bookmarkHandle);
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Sets the action for the specified index of this bookmark.
	 * 
	 * @param index The index of the action will be set, starting from 0.
	 * @param action The action used to update specified action
	 * 
	 * @return true if specified action is setted for bookmark, false otherwise. 
	 * It may return false when the input param index is less than zero.
	 * 
	 * @throws PDFException
	 */
	public boolean setAction(int index, PDFAction action) throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		if(null == action) throw new PDFException(-9);
		// The null action is checked before the index, so setAction(-1, null) throws -9 while
		// setAction(-1, action) returns false.
		if(index < 0) return false;
		
		int ret = Na_setAction(bookmarkHandle, index, action.getHandle());
		if(ret != 0 && ret != -14)
			throw new PDFException(ret);
		return (ret == -14) ? false : true;
	}
	
	/**
	 * Inserts the action at the specified index of this bookmark.
	 * 
	 * @param index The index at which the action will be inserted.
	 * @param action The action. {@link PDFAction}
	 * @throws PDFException
	 */
	public void insertAction(int index, PDFAction action) throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		if(null == action) throw new PDFException(-9);
		
		// Unlike setAction and removeAction, the index is not checked here. A negative index
		// reaches the native call, and any nonzero result throws, -14 included.
		int ret = Na_insertAction(bookmarkHandle, index, action.getHandle());
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Removes the action of the specified index from this bookmark.
	 * 
	 * @param index The index of the action to be removed, starting from 0.
	 * @return true if the action specified by the index is removed successfully,
	 * 	false otherwise, it may false when the input param index is less than zero.
	 * @throws PDFException
	 */
	public boolean removeAction(int index) throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		// A negative index returns false without a native call.
		if(index < 0) return false;
		int ret = Na_removeAction(bookmarkHandle, index);
		 if(ret != 0 && ret != -14)
			 throw new PDFException(ret);
		return (ret == -14) ? false : true;
	}
	
	/**
	 * Removes all the action objects of this bookmark item.
	 * 
	 * @return true if all the action objects are removed successfully, false if the
	 * native call reports that they do not exist.
	 * @throws PDFException
	 */
	public boolean removeAllActions() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int ret = Na_removeAllActions(bookmarkHandle);
		 if(ret != 0 && ret != -14)
			 throw new PDFException(ret);
		return (ret == -14) ? false : true;
	}
	
	/**
	 * Clones the current bookmark.
	 * 
	 * @return The new cloned bookmark.
	 * @throws PDFException
	 */
	public PDFBookmarkIterator cloneBookmark() throws PDFException {
		// A missing document is reported as 9999, the same code as a released iterator.
		if(bookmarkHandle == 0 || document == null) 
			throw new PDFException(9999);
		
		Long clonedHandle = new Long(0);
		int ret = Na_cloneBookmark(bookmarkHandle, clonedHandle);
		if(ret != 0)
			throw new PDFException(ret);
		// The clone holds its own handle and must be released on its own. Releasing either object
		// zeroes only its own handle field.
		PDFBookmarkIterator cloneBookmark = new PDFBookmarkIterator(document, clonedHandle);
		return cloneBookmark;
	}
	
	/**
	 * Release this bookmark iterator.
	 * @throws PDFException
	 */
	public void release() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int ret = Na_release(bookmarkHandle);
		if(ret!= 0)
			throw new PDFException(ret);
		// The handle is cleared only after a successful native release, so a failed release can be
		// retried.
		bookmarkHandle = 0;
	}
	
	/**
	 * Synchronizes the data for the bookmark.
	 * <pre>
	 * Example:
	 * PDFBookmarkIterator iterator = doc.getBookmarkIterator();	
	 * iterator.moveToNextSibling();			// move to any bookmark;
	 * BookmarkData mBookmarkData00 = iterator.getBookmarkData();
	 * mBookmarkData00.title = "Engineer guide";	// update other bookmark date here;
	 * iterator.setBookmarkData(mBookmarkData00);
	 * boolean mIsReflectChanges = iterator.update();	
	 * </pre>
	 * @return true if data synchronizes successfully, false otherwise.
	 * @throws PDFException
	 */
	public boolean update() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		int ret = Na_update(bookmarkHandle);
		// -14 becomes false. Any other nonzero code throws.
		if(ret != 0 && ret != -14)
			throw new PDFException(ret);
		return (ret == -14) ? false : true;
	}
	
	/**
	 * Inserts the bookmark to the position which is specified by parentPos as parent node and childIndex as child position.
	 * @param newParentPos The position of the new parent node.
	 * @param childIndex The child position under the new parent.
	 * @return true if successfully, false otherwise.
	 * @throws PDFException
	 */
	public boolean insertAtPos(BookmarkPos newParentPos, int childIndex) throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		if(null == newParentPos || newParentPos.getHandle() == 0) 
			throw new PDFException(-9);
		
		// childIndex is passed on unchecked. -14 becomes false.
		int ret = Na_insertAtPos(bookmarkHandle, newParentPos.getHandle(), childIndex);
		if(ret != 0 && ret != -14)
			throw new PDFException(ret);
		return (ret == -14) ? false : true;
	}
	
	/**
	 * Gets the bookmark position which is specified by the current Bookmark.
	 * @return bookmark position
	 * @throws PDFException
	 */
	public BookmarkPos getPos() throws PDFException {
		if(bookmarkHandle == 0) throw new PDFException(9999);
		Long handle = new Long(0);
		int ret = Na_getPos(bookmarkHandle, handle);
		if(ret != 0)
			throw new PDFException(ret);
		return (ret == -14) ? null : new BookmarkPos(handle);
	}
	
	/** @exclude */
	protected native int Na_isRoot(long bookmarkHandle, Boolean isroot);
	/** @exclude */
	protected native int Na_isLastChild(long bookmarkHandle, Boolean islast);
	/** @exclude */
	protected native int Na_isFirstChild(long bookmarkHandle, Boolean isfrist);
	/** @exclude */
	protected native int Na_hasChild(long bookmarkHandle, Boolean hasChild);
	/** @exclude */
	protected native int Na_countActions(long bookmarkHandle, Integer count);
	/** @exclude */
	protected native int Na_getAction(long bookmarkHandle, int index, Long actionHandle);
	/** @exclude */
	protected native int Na_getBookmarkData(long bookmarkHandle, BookmarkData data);
	/** @exclude */
	protected native int Na_setBookmarkData(long bookmarkHandle, BookmarkData data);
	/** @exclude */
	protected native int Na_moveToRoot(long bookmarkHandle);
	/** @exclude */
	protected native int Na_moveToFirstChild(long bookmarkHandle);
	/** @exclude */
	protected native int Na_moveToNextSibling(long bookmarkHandle);
	/** @exclude */
	protected native int Na_moveToParent(long bookmarkHandle);
	/** @exclude */
	protected native int Na_moveToPrevSibling(long bookmarkHandle);
	/** @exclude */
	protected native int Na_moveToPos(long bookmarkhandle, long posHandle);
	/** @exclude */
	protected native int Na_insert(long bookmarkHandle, int postion, BookmarkData data);
	/** @exclude */
	protected native int Na_remove(long bookmarkHandle);
	/** @exclude */
	protected native int Na_setAction(long bookmarkHandle, int index, long actionHandle);
	/** @exclude */
	protected native int Na_insertAction(long bookmarkHandle, int index, long actionHandle);
	/** @exclude */
	protected native int Na_removeAction(long bookmarkHandle, int index);
	/** @exclude */
	protected native int Na_removeAllActions(long bookmarkHandle);
	/** @exclude */
	protected native int Na_cloneBookmark(long bookmarkHandle, Long clonedHandle);
	/** @exclude */
	protected native int Na_release(long bookmarkHandle);
	/** @exclude */
	protected native int Na_update(long bookmarkHandle);
	/** @exclude */
	protected native int Na_insertAtPos(long bookmarkHandle, long newParentPosHandle, int childIndex);
	/** @exclude */
	protected native int Na_getPos(long bookmarkHandle, Long posHandle);
}
