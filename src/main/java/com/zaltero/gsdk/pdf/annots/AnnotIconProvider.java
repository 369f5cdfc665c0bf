package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

/**
*<p><strong>Description:</strong></p>
*<blockquote>&nbsp;This class is used as the callback of the annotation icon.</blockquote>
*/
public abstract class AnnotIconProvider {
	
	/**
	*Construction function.
	*/
	public AnnotIconProvider(){
	
	}
	
	/**
	*If a client called attach to attach a certain object, this field will be set to the certain object.
	*/
	public Object clientData = null;
	
	/**
	*<p>Description: Get a number as the provider's version
     * @param clientData Pass the clientData in the instance of the AnnotIconProvider subclass.
     * @return The provider's version.
     * @throws PDFException
     */
	public abstract int getProviderVersion(Object clientData) throws PDFException;
	
	
	/**
	*<p>Description: Get provider's name or id.
	* @param clientData Pass the clientData in the instance of the AnnotIconProvider subclass.
    * @return The provider's name or id; otherwise return null.
    * @throws PDFException  
    */
	public abstract String getProviderIDName(Object clientData) throws PDFException;
	
	
	/**
	*<p>Description: Estimates if icon's appearance stream for the given icon name exist 
	* 		and is not an empty stream.
	* @param clientData Pass the client data in the instance of the AnnotIconProvider subclass.
    * @param annotType Indicate certain subtype of the annotation. The subtypes stated as follows:
					TYPE_CIRCLE     TYPE_FREETEXT     TYPE_INK        TYPE_LINE       TYPE_POLYGON      TYPE_POLYLINE
					TYPE_SQUARE     TYPE_STAMP      TYPE_TEXT
    * @param iconName  Indicates the name of the icon which will be given icon data. 
    * @return  true if the icon exists, false otherwise.
    * @throws PDFException
    */
	public abstract boolean hasIcon(Object clientData, String annotType, String iconName) throws PDFException;
	
	
	/**
	*<p>Description: Query information required to generate an appearance stream. See the definition 
	* 		of ShadingColor, and that it differs depending on the Shading Type.
	* @param clientData pass the client data in the instance of the AnnotIconProvider subclass.
    * @param annotType indicate a certain subtype of the annotation. The subtypes stated as follows:
	*				TYPE_CIRCLE     TYPE_FREETEXT   TYPE_INK       TYPE_LINE       TYPE_POLYGON      TYPE_POLYLINE
	*				TYPE_SQUARE     TYPE_STAMP      TYPE_TEXT
    * @param iconName Indicates the name of the icon which will be given icon data. 
    * @param annotHandle Native annotation handle.
    * @param shadingType Indicates the shading Type.
    * @return  The information required to generate an appearance stream.
    * @throws PDFException 
    */
	public abstract ShadingColor setShadingColor(Object clientData, String annotType, String iconName,
											long annotHandle,int shadingType) throws PDFException;

	
	/**
	*<p>Description: Estimates whether the Icon's color can be changed or not. 
     * @param clientData pass the clientData in the instance of the AnnotIconProvider subclass.
     * @param annotType indicate a certain subtype of the annotation. The subtypes stated as follows:
	 *				TYPE_CIRCLE     TYPE_FREETEXT    TYPE_INK        TYPE_LINE       TYPE_POLYGON      TYPE_POLYLINE
	 *				TYPE_SQUARE     TYPE_STAMP      TYPE_TEXT
     * @param iconName Indicates the name of the icon which will be given icon data. 
     * @return If the Icon's color can be changed, return true, otherwise return false.
     * @throws PDFException
     */
	public abstract boolean canChangeColor(Object clientData, String annotType, String iconName) throws PDFException;
	
	
	/**
	*<p>Description:Get the icon data. If it is used for appearance stream, return the result of 
	* 		running pdf content matrix to apply a scaling and translation on the output content. 
	* 		If it is used by other annotation, return the result of applying all content matrix 
	* 		and the CTM used, which converts from page space to device space. In this case, the 
	* 		output content will be created in device space.
	* @param clientData pass the clientData in the instance of the AnnotIconProvider subclass.
    * @param annotType indicate a certain subtype of the annotation. The subtypes stated as follows:
	*				TYPE_CIRCLE      TYPE_FREETEXT     TYPE_INK      TYPE_LINE       TYPE_POLYGON      TYPE_POLYLINE
	*				TYPE_SQUARE      TYPE_STAMP      TYPE_TEXT
    * @param iconName Indicates the name of the icon which will be given icon data. 
    * @param pdfDoc Target PDF document which needs to get icon data. 
    * @return  The icon data which obtained from this method will be used in an icon-based annotation.
    * @throws PDFException 
    */
	public abstract PDFPage getIcon(Object clientData, String annotType, String iconName, long pdfDoc) throws PDFException;
	
	
	/**
	*<p>Description: Release this icon provider.
	* @param clientData pass the clientData in the instance of the AnnotIconProvider subclass.
    * @throws PDFException
    */
	public abstract void release(Object clientData) throws PDFException;

	
	/**
	*<p>Description: Query information from an icon provider of the preset size of an image to be 
	* 		contained in the annotation.
	* @param clientData pass the clientData in the instance of the AnnotIconProvider subclass.
    * @param annotType indicate a certain subtype of the annotation. The subtypes stated as follows:
	*				TYPE_CIRCLE     TYPE_FREETEXT     TYPE_INK        TYPE_LINE        TYPE_POLYGON      TYPE_POLYLINE
	*				TYPE_SQUARE     TYPE_STAMP       TYPE_TEXT
    * @param iconName Indicates the name of the icon which will be given icon data. 
    * @return  the display size specified by the icon provider. If this icon provider does not 
    * 			even apply to icons, return null
    * @throws PDFException 
    */
	public abstract SizeF getDisplaySize(Object clientData, String annotType, String iconName) throws PDFException;
	
	
	/**
	*<p><strong>Description:</strong></p>
	*<blockquote>&nbsp;This class is to record the shading color.</blockquote>
	*/
	public class ShadingColor
	{
		/**First Color*/
		public long firstColor;
		
		/**Second Color*/
		public long secondColor;
		
		/**
		*Constructor.
		*/
		public ShadingColor( ){
			// A value of 0 for both colors is the default until a provider sets them.
			firstColor = 0;
			secondColor = 0;
		}
	}

	
}
