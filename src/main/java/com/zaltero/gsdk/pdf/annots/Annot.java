package com.zaltero.gsdk.pdf.annots;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
*<p><strong>Description:</strong></p>
*<blockquote>&nbsp;Base class for the annotations.</blockquote>  
*/
public class Annot {
	
	/** Invisible. */
	public final static int FLAG_INVISIBLE = 0x0001;
	
	/** Hidden flag. */
	public final static int FLAG_HIDDEN = 0x0002;
	
	/** Print flag. */
	public final static int FLAG_PRINT = 0x0004;
	
	/** Do not scale the annotation's appearance to match the magnification of the page. */
	public final static int FLAG_NOZOOM = 0x0008;
	
	/** Do not rotate the annotation's appearance to match the rotation of the page. */
	public final static int FLAG_NOROTATE = 0x0010;
	
	/** No view flag. */
	public final static int FLAG_NOVIEW = 0x0020;
	
	/** Read only flag */
	public final static int FLAG_READONLY = 0x0040;
	
	/** Locked flag. */
	public final static int FLAG_LOCKED = 0x0080;
	
	/** Toggle no view flag. */
	public final static int FLAG_TOGGLENOVIEW = 0x0100;

	/** Lock contents flag. */
	public final static int FLAG_LOCKEDCONTENTS = 0x0200;
	
	
	/**
	*Annotation type text.That is 'Text'.
	*TYPE_TEXT value is "Text".
	*Text annotations are represented in a document by the Note icon as shown in Acrobat viewer. 
	*The Text annotations are independent of any content.  When closed, notes appear as small icons.
	**/
	public static final String TYPE_TEXT = "Text";
	
	/**
	*Annotation type link.That is 'Link'.
	*TYPE_LINK value is "Link".
	*Link annotations represent either (1) a location in the document to which viewer navigates based 
	*on an action such as a click or mouseover event, or (2) the web action performed. 
	*/
	public static final String TYPE_LINK = "Link";
	
	/**
	*Annotation type free text.That is 'FreeText'.
	*TYPE_FREETEXT value is "FreeText".
	*FreeText annotations display text directly on the page. Unlike standard text annotations, 
	*Free Text annotations do not have a popup storing comments.
	*/
	public static final String TYPE_FREETEXT = "FreeText";
	
	/**
	*Annotation type line.That is 'Line'.
	*TYPE_LINE value is "Line".
	*Line annotations represent single straight line segments.
	*/
	public static final String TYPE_LINE = "Line";
	
	/**
	*Annotation type square.That is 'Square'.
	*TYPE_SQUARE value is "Square".
	*Square annotations represent a closed figure consisting of horizontal and vertical sides only. 
	*/
	public static final String TYPE_SQUARE = "Square";
	
	/**
	*Annotation type circle.That is 'Circle'.
	*TYPE_CIRCLE value is "Circle".
	*Circle annotations represent a circular figure of a closed shape.
	*The dimensions of circle are a rectangle drawn on a page.
	*/
	public static final String TYPE_CIRCLE = "Circle";
	
	/**
	*Annotation type polygon.That is 'Polygon'.
	*TYPE_POLYGON value is "Polygon".
	*Polygon annotations represent closed figures including two or more vertices connected 
	*by straight lines.
	*/
	public static final String TYPE_POLYGON = "Polygon";
	
	/**
	*Annotation type polyline.That is 'PolyLine'.
	*TYPE_POLYLINE value is "PolyLine".
	*Polyline annotations represent any number of joined straight line segments which can be a curve.
	*/
	public static final String TYPE_POLYLINE = "PolyLine";
	
	/**
	*Annotation type highlight.That is 'Highlight'.
	*TYPE_HIGHLIGHT value is "Highlight".
	*	"Highlight annotations are represented by opaque, colored text in an electronic document.
	*  An electronic document can be displayed like marking with fluorescent ink. 
	*These annotations may be used to call attention to text in a document.
	*/
	public static final String TYPE_HIGHLIGHT = "Highlight";
	
	/**
	*Annotation type under line.That is 'Underline'.
	*TYPE_UNDERLINE value is "Underline".
	*Underline annotations are represented by a single line with respect to the text content 
	*in a electronic document.
	*/
	public static final String TYPE_UNDERLINE = "Underline";
	
	/**
	*Annotation type squiggly.That is 'Squiggly'.
	*TYPE_SQUIGGLY value is "Squiggly".
	*Squiggly annotations are represented by a squiggly line underlining text.
	*Like underline, it is also usually applied to text.
	*/
	public static final String TYPE_SQUIGGLY = "Squiggly";
	
	/**
	*Annotation type strike out.That is 'StrikeOut'.
	*TYPE_STRIKEOUT value is "StrikeOut".
	*StrikeOut annotations are represented by a single line which lines through the text of
	*an electronic document.
	*It is also an annotation used to annotate text.
	*/
	public static final String TYPE_STRIKEOUT = "StrikeOut";
	
	/**
	*Annotation type stamp.That is 'Stamp'.
	*TYPE_STAMP value is "Stamp".
	*Stamp annotations are represented by icons or by text.
	*/
	public static final String TYPE_STAMP = "Stamp";
	
	/**
	*Annotation type caret.That is 'Caret'.
	*TYPE_CARET value is "Caret".
	*Caret annotations display a symbol indicating text should be inserted in a document.
	*They are generally used to indicate the selected text where the insertion of text
	*on a page can occur.
	*/
	public static final String TYPE_CARET = "Caret";
	
	/**
	*Annotation type ink.That is 'Ink'.
	*TYPE_INK value is "Ink".
	*Ink annotations represent a freehand scribble composed of one or more disjoint paths.
	*/	
	public static final String TYPE_INK = "Ink";
	
	/**
	*Anntation type Popup.That is 'Popup'.
	*TYPE_POPUP value is "Popup".
	*Popup annotations are pop-up windows that are used to display text of other annotations.
	*/	
	public static final String TYPE_POPUP = "Popup";
	
	/**
	*Annotation type file attachment.That is 'FileAttachment'.
	*TYPE_FILEATTACHMENT value is "FileAttachment".
	*FileAttachment annotations represent a document attached to an electronic document.
	*/
	public static final String TYPE_FILEATTACHMENT = "FileAttachment";
	
	/**
	*Annotation type sound.That is 'Sound'.
	*Sound annotations are sound objects.
	*/
	public static final String TYPE_SOUND = "Sound";
	
	/**
	*Annotation type movie.That is 'Movie'.
	*Movie annotations are movie objects.
	*/
	public static final String TYPE_MOVIE = "Movie";
	
	/**
	*Annotation type widget.That is 'Widget'.
	*Widget annotations are widget objects.
	*/
	public static final String TYPE_WIDGET = "Widget";
	
	/**
	*Annotation type screen.That is 'Screen'.
	*Screen annotations are screen objects.
	*/
	public static final String TYPE_SCREEN = "Screen";
	
	/**
	*Annotation type printer mark.That is 'PrinterMark'.
	*Printer mark annotations are printer mark objects.
	*/
	public static final String TYPE_PRINTERMARK = "PrinterMark";
		
	/**
	*Annotation type trap net.That is 'TrapNet'.
	*Trap net annotations are trap net objects.
	*/
	public static final String TYPE_TRAPNET = "TrapNet";
	
	/**
	*Annotation type watermark.That is 'Watermark'.
	*Watermark annotations are watermark objects.
	*/
	public static final String TYPE_WATERMARK = "Watermark";
	
	/**
	*Annotation type 3d.That is '3D'.
	*3D annotations are 3D objects.
	*/
	public static final String TYPE_3D = "3D";
	
	/**
	*Annotation type PSInk.That is 'PSInk'.
	*/
	public static final String TYPE_PSI = "PSInk";
	
	/**No highlighting */
	public static final int HIGHLIGHTINGMODE_NONE = 0; 
	
	/** Invert mode */
	public static final int HIGHLIGHTINGMODE_INVERT = 1;
	
	/** Outline mode */
	public static final int HIGHLIGHTINGMODE_OUTLINE = 2;
	
	/** Push mode */
	public static final int HIGHLIGHTINGMODE_PUSH = 3;
	
	/** Toggle mode */
	public static final int HIGHLIGHTINGMODE_TOGGLE = 4;
	
	/** Border stroke solid */
	public static final int BORDERSTYLE_SOLID = 0;
	
	/** Border stroke dashed */
	public static final int BORDERSTYLE_DASHED = 1;
	
	/** Border stroke beveled */
	public static final int BORDERSTYLE_BEVELED = 3;
	
	/** Border stroke inset */
	public static final int BORDERSTYLE_INSET = 4;
	
	/** Border stroke underline */
	public static final int BORDERSTYLE_UNDERLINE = 2;
	
	/** Border stroke cloudy */
	public static final int BORDERSTYLE_CLOUDY = 5;
	
	/** 
	 *The widget annotation's rotation.
	*/
	public static final int MKENTRY_ROTATION = 0;
	
	/** 
	 *The widget annotation's border color.
	*/ 
	public static final int MKENTRY_BORDERCOLOR = 1;
	
	/** 
	 *The widget annotation's background color.
	*/ 
	public static final int MKENTRY_BACKGROUNDCOLOR = 2;
	
	/**
	*The widget annotation's normal caption; 
	*that is, the text shown when the annotation's appearance stream is in normal state.
	*/
	public static final int MKENTRY_NORMALCAPTION = 3;
	
	/**
	*The widget annotation's rollover caption; 
	*that is, the text shown when the annotation's appearance stream is in rollover state. 
	*/
	public static final int MKENTRY_ROLLOVERCAPTION = 4;
	
	/**
	*The widget annotation's down caption; 
	*that is, the text shown when the annotation's appearance stream is in down state. 
	*/	
	public static final int MKENTRY_DOWNCAPTION = 5;

	/**
	* The widget annotation's normal icon; that is, the icon shown 
	* when the annotation's appearance stream is in normal state. 
	*/
	public static final int MKENTRY_NORMALICON = 6;
	
	/**
	*	The widget annotation's rollover icon; that is, the icon shown 
	*	when the annotation's appearance stream is in rollover state. 
	*/
	public static final int MKENTRY_ROLLOVERICON = 7;
	
	/**
	*	The widget annotation's down icon; 
	*	that is, the icon shown when the annotation's appearance stream is in down state.
	*/
	public static final int MKENTRY_DOWNICON = 8;

	/**
	*	The icon fit mode 
	*/	
	public static final int MKENTRY_ICONFIT = 9;

	/**
	*	The text position.
	*	
	*	The positions are coded as follows: 0 - No icon; caption only. 1 - No caption; icon only .
	*	2 - Caption below the icon. 3 - Caption above the icon. 4 - Caption to the right of the icon.
	*	5 - Caption to the left of the icon. 6 - Caption overlaid directly on the icon.
	*/
	public static final int MKENTRY_TEXTPOSITION = 10;

	/**
	*	Trigger when the cursor enters the annotation's active area.
	*/
	public static final int TRIGGER_ANNOT_CE = 0;
	
	/**
	*Trigger when the cursor exits the annotation's active area.
	*/
	public static final int TRIGGER_ANNOT_CX = 1;
	
	/**
	*Trigger when the mouse button is pressed inside the annotation's active area. 
	*/
	public static final int TRIGGER_ANNOT_MD = 2;
	
	/**
	*Trigger when the mouse button is released inside the annotation's active area.
	*/
	public static final int TRIGGER_ANNOT_MU = 3;
	
	/**
	*Trigger when the annotation receives the input focus.
	*/
	public static final int TRIGGER_ANNOT_FO = 4;
	
	/**
	*Trigger when the annotation loses the input focus.
	*/
	public static final int TRIGGER_ANNOT_FL = 5;
	
	/**
	*Trigger when the page containing the annotation is opened. 
	*/
	public static final int TRIGGER_ANNOT_PO = 6;
	
	/**
	*Trigger when the page containing the annotation is closed. 
	*/
	public static final int TRIGGER_ANNOT_PC = 7;
	
	/**
	*Trigger when the page containing this annotation becomes visible  
	*in the viewer application's user interface. 
	*/
	public static final int TRIGGER_ANNOT_PV = 8;
	
	/**
	*Trigger when the page containing this annotation is no longer  
	*visible in the viewer application's user interface. 
	*/
	public static final int TRIGGER_ANNOT_PI = 9;


	/**
	 * The handle is stored as given; a zero handle is accepted here, and every public method that
	 * needs the native object checks for zero itself and throws code 9999.
	 */
	protected Annot(long annotHandle) {
		mAnnotHandle = annotHandle;
	}	
	
	/**
	*<p>Description:Get the handle of native annot representation.</p>
	*@return Return the handle of native annot representation.
	*/
	public long getHandle(){
		// Returns the raw native handle; it is zero when the object was built without a native
		// annotation.
		return mAnnotHandle;
	}
	
	/**
	 * Factory that wraps a native handle in the subclass matching its reported type; a zero handle
	 * throws code -9 before any native call.
	 */
	private static Annot create(long handle) throws PDFException{	
		// The native call writes its status into this Integer; it starts at -1 so an unchanged
		// value would read as failure.
		Integer ret = new Integer(-1);
		
 		if( handle == 0 ){
			throw new PDFException(-9);		
		}		
		
		// The status comes back through the Integer argument, not the return value, so it must be
		// checked before the type string is used.
		String type = Na_getType(handle, ret);
   		// Any nonzero status throws here, so a type of -14 (absent) is treated as an error in this
   		// path, unlike most getters below.
   		if( ret != 0  ){
			throw new PDFException(ret);
		}
			
		// Comparison is exact and case-sensitive; a type string not in this chain yields null, so
		// callers must handle a null result for unknown or unsupported types.
		Annot annot =  type.contentEquals(TYPE_TEXT) ? new Text(handle) : 
						  (type.contentEquals(TYPE_LINK) ? new Link(handle) :
						  (type.contentEquals(TYPE_FREETEXT) ? new FreeText(handle) :
						  (type.contentEquals(TYPE_LINE) ? new Line(handle) :
						  (type.contentEquals(TYPE_SQUARE) ? new Square(handle) :
						  (type.contentEquals(TYPE_CIRCLE) ? new Circle(handle) :
						  (type.contentEquals(TYPE_POLYGON) ? new Polygon(handle) :
						  (type.contentEquals(TYPE_POLYLINE) ? new Polyline(handle) :
						  (type.contentEquals(TYPE_HIGHLIGHT) ? new Highlight(handle) :
						  (type.contentEquals(TYPE_UNDERLINE) ? new UnderLine(handle) :
						  (type.contentEquals(TYPE_SQUIGGLY) ? new Squiggly(handle) :
						  (type.contentEquals(TYPE_STRIKEOUT) ? new StrikeOut(handle) :
						  (type.contentEquals(TYPE_STAMP) ? new RubberStamp(handle) :
						  (type.contentEquals(TYPE_CARET) ? new Caret(handle) :
						  (type.contentEquals(TYPE_INK) ? new Ink(handle) :
						  (type.contentEquals(TYPE_POPUP) ? new Popup(handle) :
						  (type.contentEquals(TYPE_FILEATTACHMENT) ? new FileAttachment(handle) :
						  (type.contentEquals(TYPE_SOUND) ? new Sound(handle) :
						  (type.contentEquals(TYPE_MOVIE) ? new Movie(handle) :
						  (type.contentEquals(TYPE_WIDGET) ? new Widget(handle) :
						  (type.contentEquals(TYPE_SCREEN) ? new Screen(handle) :
						  (type.contentEquals(TYPE_PRINTERMARK) ? new PrinterMark(handle) :
						  (type.contentEquals(TYPE_TRAPNET) ? new TrapNet(handle) :
						  (type.contentEquals(TYPE_WATERMARK) ? new Watermark(handle) :
						  (type.contentEquals(TYPE_PSI) ? new PSInk(handle) :
						  (type.contentEquals(TYPE_3D) ? new Annot3D(handle) : null
						  )))))))))))))))))))))))));
		
		// May be null when the type matched none of the known constants.
		return annot;
	}
	
	/**
	*<p>Description:Check whether the annotation object is a markup annotation.
	* @return ret Returns true if object is a markup annotation.
	* @throws PDFException
	*/
	public boolean isMarkup() throws PDFException{
		// Code 9999 signals that this wrapper holds no native handle; every instance method below
		// uses the same guard.
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// The native call writes its status into this Integer; the -1 start value reads as failure
		// if it is never written.
		Integer ret = new Integer(-1); 
		String type = Na_getType(mAnnotHandle, ret);
		
		if( ret != 0 ){
			throw new PDFException(ret);
		}
		
		// Markup is decided by exclusion: any type not in this list counts as markup, including
		// types not among the TYPE_ constants.
		boolean markup = (type.contentEquals(TYPE_LINK)  ||
				  type.contentEquals(TYPE_POPUP) ||
				  type.contentEquals(TYPE_MOVIE) ||
				  type.contentEquals(TYPE_WIDGET) ||
				  type.contentEquals(TYPE_SCREEN) ||
				  type.contentEquals(TYPE_PRINTERMARK) ||
				  type.contentEquals(TYPE_TRAPNET)  ||
				  type.contentEquals(TYPE_WATERMARK) ||
				  type.contentEquals(TYPE_3D) ||
				  type.contentEquals(TYPE_PSI)) ? false  : true;
		
		return markup;
	}
	
	
	/**
	*<p>Description:Get annotation index in page. 
	* @param filter Specify the filter of annotations.
	* @return ret Returns the index of the annotation in the page.
	* @throws PDFException
	*/	
	public int getIndex(String filter) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		Integer index = new Integer(-1); 
		// A -14 status is tolerated, in which case the index keeps its start value of -1.
		int ret = Na_getIndex( mAnnotHandle, filter, index);
		
		// -14 is not treated as an error here; in that case the caller receives -1.
		if( ret != 0 && ret != -14){
			throw new PDFException(ret);
		}
		
		// Auto-unboxes the Integer filled in by the native call.
		return index;
	}

	
	/**
	*<p>Description:Get annotation type.
	* @throws PDFException
	* @return ret Returns the type of annotation.
	*/	
	public String getType() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Unlike create, the status starts at 0 here, so a native call that never writes it is
		// read as success.
		Integer ret = new Integer(0);
		String type = Na_getType(mAnnotHandle, ret);
		
		if( ret != 0){
			throw new PDFException(ret);
		}
		
		return type;
	}
	
	/**
	*<p>Description:Get annotation's rectangle.
	* @throws PDFException
	* @return ret Returns the rect of annotation.
	*/	
	public RectF getRect() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// On a -14 status the all-zero rectangle is returned as is.
		RectF rect = new RectF(0, 0, 0, 0);
		int ret = Na_getRect(mAnnotHandle, rect);
		
		if( ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}
		
		return rect;
	}
	
	/**
	*<p>Description:Get annotation's rectangle under the device.
	* @param bTransformIcon Whether the icon's rect should be transformed.
	For some annotation types,there are icons.
	*@param matrix The coordinate system matrix.
	* @return ret Returns the rect of annotation under the device.
	 */
	public Rect getDeviceRect(boolean bTransformIcon, Matrix matrix) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		// The matrix is required; null is rejected with code -9 before the native call.
		if( matrix == null ){
			throw new PDFException(-9);
		}
		
		// On a -14 status the all-zero rectangle is returned unchanged.
		Rect deviceRect = new Rect(0, 0, 0, 0);
		int ret =Na_getDeviceRect( mAnnotHandle, bTransformIcon, matrix, deviceRect);
		
		if( ret != 0 && ret != -14){
			throw new PDFException(ret);
		}
		
		return deviceRect;
	}
	
	/**
	*<p>Description:Get annotation's flags.
	* @throws PDFException
	* @return flags Flag values are selected from the flags(FLAG_*).
	*/	
	public int getFlags() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// On a -14 status the result is 0, meaning no flags set.
		Integer flag = new Integer(0);
		
		int ret = Na_getFlags( mAnnotHandle , flag );
		
		if(ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}
		
		return flag;
	}
	
	/**
	*<p>Description:Get annotation's name.
	* @throws PDFException
	* @return name Returns a string indicate the name of the annotation..
	*/	
	public String getName() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String name = Na_getName(mAnnotHandle, ret);
		
		// On -14 the string from the native call is returned, which may be null.
		if(ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}
		
		return name;
	}
	
	/**
	*<p>Description:Get annotation's content.
	* @throws PDFException
	* @return ret Returns the content of annotation.
	*/	
	public String getContents() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String content = Na_getContents(mAnnotHandle, ret);
		
		// On -14 the string from the native call is returned, which may be null.
		if( ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}
		
		return content;
	}
	
	/**
	*<p>Description:Get border information.
	* @throws PDFException
	* @return border Represents border information, or null if the annotation has none.
	*/	
	public Border getBorder() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// This object is filled by the native call; it is discarded when the status is -14.
		Border border = new Border();
		
		int ret = Na_getBorder(mAnnotHandle, border);
		if( ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}
		
		// -14 means the annotation has no border, so null is returned rather than a default
		// Border.
		border = ret == -14 ? null : border;
		
		return border;
	}
	
	/**
	*<p>Description:Get Border color.
	* @throws PDFException
	* @return color Border color information.
	*/	
	public long getBorderColor() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// false selects the border color; the fill-color getters in subclasses pass true to the
		// same native method.
		Long color = new Long(0);
		int ret = Na_getColor(mAnnotHandle, false, color);
		
		// On -14 the result stays 0.
		if( ret != 0 && ret != -14){
			throw new PDFException(ret);
		}
		
		return color;
	}
	
	/**
	*<p>Description:Get annotation's Modified datetime.
	* @throws PDFException
	* @return date Returns modified date of annotation, or null if it has none.
	*/	
	public DateTime getModifiedDateTime() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		DateTime date = new DateTime( );
			
		int ret =Na_getModifiedDateTime(mAnnotHandle, date );
		if( ret != 0 && ret != -14){
			throw new PDFException(ret);
		}
		
		// -14 means no modified date, so null is returned rather than an empty DateTime.
		date = ret == -14 ? null : date;
		
		return date;
	}
	
	/**
	*<p>Description:Set annotation's flags.
	* @param flags Flag values selected from the flags(FLAG_*).
	* @throws PDFException
	*/		
	public void setFlags(int flags) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Negative values are rejected, so bit 31 can never be set through this method.
		if( flags < 0 ){
			throw new PDFException(-9);
		}
		
		int ret = Na_setFlags( mAnnotHandle , flags );
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	
	/**
	*<p>Description:Move method of annotation.
	* @param newRect
	* @throws PDFException
	*/		
	public void move(RectF newRect ) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// The rectangle must have right above left and top above bottom by more than 1e-5. This is
		// PDF orientation with y increasing upward, so a screen-style RectF with top < bottom is
		// rejected. Example: left 0, right 10, bottom 0, top 5 passes; top 0, bottom 5 throws -9.
		if( newRect == null || 
		   !((newRect.right - newRect.left) > Math.pow(10.0, -5.0))  ||
		   !((newRect.top - newRect.bottom) > Math.pow(10.0, -5.0))   ){
			throw new PDFException(-9);
		}
			
		int ret = Na_move(mAnnotHandle, newRect);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	
	/**
	 *<p>Description:Set the annotation's name.
	 * @param name  The name to be set.
	 * @throws PDFException
	*/		
	public void setName(String name) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// name is passed through unchecked; a null value is left for the native call to handle.
		int ret = Na_setName( mAnnotHandle, name );
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	
	/**
	*<p>Description:Set annotation's content.
	* @param contents Annotation's text.
	* @throws PDFException
	*/		
	public void setContents(String contents) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// contents is passed through unchecked, including null.
		int ret = Na_setContents( mAnnotHandle, contents );	
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	
	/**
	*<p>Description:Set border information.
	* @param border  Represents the border information. 
	* @throws PDFException
	*/		
	public void setBorder(Border border) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Style must be in 0..5, the range the BORDERSTYLE_ constants cover; the constants are not
		// numbered in declaration order.
		if( border == null || (border.borderStyle < 0 || border.borderStyle > 5 )){
			throw new PDFException( -9 );
		}
		
		// A dashed style needs a pattern. Border.setDashPattern ignores null or empty input, so a
		// pattern must have been set with at least one value.
		if( border.borderStyle == Annot.BORDERSTYLE_DASHED && 
				border.dashPattern == null ){
				throw new PDFException( -9 );
		}
		
		int ret = Na_setBorder(mAnnotHandle, border);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	
	/**
	*<p>Description:Set the annotation's border color.
	* @param color  The color to be set.
	* @throws PDFException
	*/		
	public void setBorderColor(long color) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// false selects the border color. Unlike Circle.setFillColor, no sign check is made here.
		int ret =  Na_setColor(mAnnotHandle, false, color );
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	
	/**
	*<p>Description:Set annotation's Modified datetime.
	* @param dateTime  The datetime to be set.
	* @throws PDFException
	*/		
	public void setModifiedDateTime(DateTime dateTime) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		if( dateTime == null ){
			throw new PDFException(-9);
		}
		
		int ret = Na_setModifiedDateTime(mAnnotHandle, dateTime);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	/**
	*<p>Description:Set the icon provider used for annotation icons.
	* @param iconProvider  The icon provider to be set.
	* @throws PDFException
	*/		
	public static void setIconProvider(AnnotIconProvider iconProvider) throws PDFException{
		// Null is rejected with code -9, so this method cannot clear a provider that was set
		// earlier. The provider is registered statically, for all annotations rather than for one
		// instance.
		if( iconProvider == null ){
			throw new PDFException(-9);
		}
		
		int ret = Na_setIconProvider(iconProvider);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	/**
	 *<p>Description:Represents quadrilateral points.
	 */
	public static class QuadpointsF{
		  /**
		   * Four corner points, passed whole to and from the native quad-point calls.
		   */
		  public float x1 = 0;
		  public float y1 = 0;
		  public float x2 = 0;
		  public float y2 = 0;
		  public float x3 = 0;
		  public float y3 = 0;
		  public float x4 = 0;
		  public float y4 = 0;
	}
	
	
	/**
	 *<p>Description:Represents border information.
	 */
		public static class Border{

			/**The border width*/
			float borderWidth;

			/**The border style*/
			int   borderStyle;
			
			/**The cloudIntensity*/
			float cloudIntensity;
			
			/**The dash phase*/
			float dashPhase;

			/**The dash Pattern*/
			float dashPattern[];

			/**Constructor*/
			public Border(){
				// Defaults give a solid border of width 0 with no dash pattern; a cloud intensity
				// of -1 marks it as unset.
				borderWidth = 0;
				borderStyle = Annot.BORDERSTYLE_SOLID;
				cloudIntensity = -1;
				dashPhase = 0;
				dashPattern = null;
				
			}

			/**
			*Get the cloudIntensity.
			*@return cloudIntensity.
			*/
			public float getCloudIntensity() {
				return cloudIntensity;
			}

			/**
			*Set the cloudIntensity.
			*@param cloudIntensity,should be a float.
			*/
			public void setCloudIntensity(float cloudIntensity) {
				this.cloudIntensity = cloudIntensity;
			}

			/**
			*Get the dashPattern.
			*@return dashPattern.
			*/
			public float[] getDashPattern() {
				// Returns the stored array itself, so changes the caller makes to it alter this
				// Border.
				return dashPattern;
			}

			/**
			*Get the border style.
			*@return borderStyle.
			*/
			public int getStyle() 
			{ 
				return borderStyle; 
			}

			/**
			*Get the Width.
			*@return borderWidth.
			*/
			public float getWidth() 
			{ 
				return borderWidth; 
			}

			/**
			*Get the dashPhase.
			*@return dashPhase.
			*/
			public float getDashPhase() 
			{ 
				return dashPhase; 
			}

			/**
			*Set the dashPattern. At most 16 values are kept; null or empty input is ignored.
			*@param		dashPtrn the dash pattern.
			*/
			public void setDashPattern(float[] dashPtrn)
			{
				// Null or empty input leaves the previous pattern unchanged instead of clearing
				// it.
				if( dashPtrn != null && dashPtrn.length > 0 ){
					// Input is truncated to its first 16 values; for example, 20 entries keep
					// indices 0 to 15.
					int count = dashPtrn.length > 16 ? 
							16 : dashPtrn.length ;
					dashPattern = new float[count];
					// The values are copied, so later changes to the caller's array do not affect
					// this Border.
					System.arraycopy(dashPtrn, 0, dashPattern, 0, count);
				}
			}

			/**
			*Set the Style.
			*@param int in.
			*/
			public void setStyle(int bst) 
			{   
				// The value is not checked here; Annot.setBorder rejects styles outside 0..5.
				borderStyle = bst; 
			}

			/**
			*Set the Width.
			*@param float in.
			*/
			public void setWidth( float fWidth ) 
			{ 
				borderWidth =  fWidth; 
			}

			/**
			*Set the dashPhase.
			*@param float in.
			*/
			public void setDashPhase( float fDashPhase ) 
			{ 
				dashPhase = fDashPhase; 
			}	
		}
		
		  /**
		   * Set the items which may be triggered for the annotation.
		   */
		  protected native int Na_setAction(long annotHandle, int triggerItem, int index, long action );
		
		  protected native int Na_insertAction(long annotHandle, int triggerItem, int index, long action);
		 
		  protected native int Na_removeAction(long annotHandle, int triggerItem, int index );
		  
		  protected native int Na_removeAllActions(long annotHandle, int triggerItem );
		  
		  protected native int Na_getAction(long annotHandle, int triggerItem, int index, Long actionRet );
		  
		  protected native int Na_countActions(long annotHandle, int triggerItem, Integer count );
		  
			//low level native methods of Annot

		  static protected native String Na_getType(long pdfAnnot, Integer ret);

		  static protected native int Na_setIconProvider(AnnotIconProvider iconProvider);

		  protected native int Na_getIndex(long pdfPage, String filter, Integer index);

		  protected native int Na_getRect(long pdfAnnot, RectF rect);

		  protected native int Na_getDeviceRect(long pdfAnnot, boolean bTransformIcon, Matrix matrix, Rect deviceRect);

		  protected native int Na_getFlags(long pdfAnnot, Integer flags);

		  protected native String Na_getName(long pdfAnnot, Integer ret);

		  protected native String Na_getContents(long pdfAnnot, Integer ret);

		  protected native int Na_getBorder(long pdfAnnot, Border border);

		  protected native int Na_getColor(long pdfAnnot, boolean fillcolor, Long color);

		  protected native int Na_getModifiedDateTime(long pdfAnnot, DateTime date);

		  protected native int Na_setFlags(long pdfAnnot, int flags);

		  protected native int Na_move(long pdfAnnot, RectF newRect);

		  protected native int Na_setName(long pdfAnnot, String name);

		  protected native int Na_setContents(long pdfAnnot, String contents);

		  protected native int Na_setBorder(long pdfAnnot, Border border);

		  protected native int Na_setColor(long pdfAnnot, boolean fillcolor, long color);

		  protected native int Na_setModifiedDateTime(long pdfAnnot, DateTime date);

		  protected native int Na_resetAppearance(long pdfAnnot);

		  protected native int Na_getMKRotation(long pdfAnnot, Integer rotation);

		  protected native int Na_getMKColor(long pdfAnnot, int type, Long color);

		  protected native int Na_hasMKEntry(long pdfAnnot, int type, Boolean hasMKentry);

		  protected native int Na_setMKRotation(long pdfAnnot, int rotation);

		  protected native int Na_setMKColor(long pdfAnnot, int type, long color);

		  protected native int Na_removeMKEntry(long pdfAnnot, int type);

		  protected native QuadpointsF[] Na_getQuadPoints(long pdfAnnot, Integer quadNum);

		  protected native int Na_getHighLightingMode(long pdfAnnot, Integer mode);

		  protected native int Na_setQuadPoints(long pdfAnnot, QuadpointsF[] quads);

		  protected native int Na_setHighLightingMode(long pdfAnnot, int mode);

		  protected native int Na_getOpenStatus(long pdfAnnot, Boolean open);

		  protected native int Na_setOpenStatus(long pdfAnnot, boolean open);
		  
	/**
	 * Native annot object handle.
	 */
	protected long mAnnotHandle = 0;
}
