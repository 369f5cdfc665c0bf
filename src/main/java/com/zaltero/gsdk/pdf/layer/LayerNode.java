/*
 * Wraps one node of a native layer tree, which may or may not carry a Layer, and lets callers walk
 * the tree by counting children and fetching them by index. Child nodes are built directly with
 * isRoot false, while the Layer is built through its private constructor by reflection. clear
 * passes the root flag to native code and then zeroes the handle, so every later checked call
 * throws 9999.
 */
package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class LayerNode
{
	private long handle = 0;
	/**
	 * Forwarded to Na_clear. getChildren always passes false, so only another caller of the
	 * private constructor can set it true.
	 */
	private boolean isRoot = false;
	
	private LayerNode(long handle, boolean isParent) {
		this.handle = handle;
		this.isRoot = isParent;
	}
	
	public long getHandle() {
		return handle;
	}
	
	public String getName() throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
			
		}
		String name = Na_getName(handle);
		return name;
	}
	
	public Layer getLayer() throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		Layer layer = null;

		// A zero handle read back means the node has no layer, and null is returned without any
		// reflection.
		Long layerHanle = new Long(0);
		Na_getLayer(handle, layerHanle);
		if (layerHanle == 0) {
			layer = null;
		} else {
			
			// Layer's constructor is private, so it is invoked through reflection
			Class<Layer> clazz = Layer.class;
			Class[] params = new Class[]{long.class};
			// Reflection failures are printed rather than thrown, and layer then stays null, the
			// same result as a node without a layer.
			try {
				Constructor<Layer> con;
				con = clazz.getDeclaredConstructor(params);
				con.setAccessible(true);
				Object[] cparams = new Object[]{layerHanle};
				try {
					layer = con.newInstance(cparams);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				con.setAccessible(false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
		}
		return layer;
	}
	
	public int  countChildren() throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		Integer count = new Integer(0);
		Na_countChildren(handle,count);
		return count;
		
	}
	
	public LayerNode getChildren (int index) throws PDFException {
		LayerNode node = null;
		if(handle == 0) {
			throw new PDFException(9999);	
		}
		
		// A negative index is rejected with -9 before reaching native code.
		if(index < 0) {
			throw new PDFException(-9);
		}
		
		Long childerenHandle = new Long(0);
		int error = Na_getChildren(handle, index, childerenHandle);
		// Status -14 yields null instead of an exception, and status 0 wraps the child handle read
		// back. Any other status throws.
		if(-14 == error)
		{
			node = null;
		} else if(error == 0 || -14 == error) {
			node = new LayerNode(childerenHandle,false);
		} else {
			throw new PDFException(error);
		}
		
		return node;
	}
	
	public void clear() throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		
		}
		
		int error = Na_clear(handle, isRoot);
		if(error != 0) {
			throw new PDFException(error);
		}
		
		handle = 0;
	}
	
	private native   String Na_getName (long handle);
	private native   void Na_getLayer (long nodeHandle,  Long layerHanle);
	private native  void Na_countChildren (long nodeHandle, Integer count);
	private native  int  Na_getChildren (long nodeHandle, int index, Long childrenHandle);
	private native  int Na_clear (long nodeHandle,boolean isRoot);
	
}
