package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * Popup with an arrow and a background.
 * 
 *
 */
public class ArrowPopup extends AnchoredPopup implements OnAnimationEndListener
{
	/**
	 * Arrow side codes; the value names the popup edge that carries the arrow, so BOTTOM means the
	 * popup sits above the anchor.
	 */
	private static final int ARROW_DIR_BOTTOM = 0;
	private static final int ARROW_DIR_LEFT = 1;
	private static final int ARROW_DIR_TOP = 2;
	private static final int ARROW_DIR_RIGHT = 3;
	
	protected FrameLayout _containerLayout;

	// Which side has the arrow
	protected int currentArrowPos = ARROW_DIR_BOTTOM;
	// Maximum width of the popup
	protected int maxSize = 200;
	
	private FrameLayout _arrowContainer;
	private ImageView _arrowView;
	/**
	 * Holds the arrow image; its left or top padding shifts the arrow along the popup edge.
	 */
	private LinearLayout _paddingArrow; // Use to position the arrow
	private RemoveableLinearLayout popupDirLayout;
	private int _arrowOffset = 0;
	private OnAnimationEndListener onAnimationEndListener;
	private int boxDrawable = R.drawable.popup_edges;
	private int arrowDrawableBottom = R.drawable.popup_arrow_bottom;
	private int arrowDrawableTop = R.drawable.popup_arrow_top;
	private int arrowDrawableRight = R.drawable.popup_arrow_right;
	private int arrowDrawableLeft = R.drawable.popup_arrow_left;
	private Rect popupRect;

	/**
	 * Default Constructor
	 * @param context
	 */
	public ArrowPopup(Context context)
	{
		super(context);
		popupRect = new Rect();
		// buildUI needs popupRect and, in the second constructor, maxSize set first.
		buildUI();
	}

	/**
	 * Same as normal constructor except we set the max size of this popup
	 * @param context
	 * @param sizeMax
	 */
	public ArrowPopup(Context context, int sizeMax)
	{
		super(context);
		maxSize = Pixels.convertDipsToPixels(sizeMax);
		popupRect = new Rect();
		buildUI();
	}

	/**
	 * Creates the UI for the popup
	 */
	private void buildUI()
	{
		popupDirLayout = new RemoveableLinearLayout(getContext());
		popupDirLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		popupDirLayout.setOrientation(LinearLayout.VERTICAL);
		popupDirLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		popupDirLayout.setOnAnimationEnd(this);

		_containerLayout = new FrameLayout(getContext());
		_containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_containerLayout.setBackgroundResource(boxDrawable);

		_arrowContainer = new FrameLayout(getContext());
		_arrowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_paddingArrow = new LinearLayout(getContext());
		_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		_arrowView = new ImageView(getContext());
		_arrowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_paddingArrow.addView(_arrowView);
		_arrowContainer.addView(_paddingArrow);

		popupDirLayout.addView(_containerLayout);
		popupDirLayout.addView(_arrowContainer);
		// Goes to the superclass directly because this class's setContentView only adds into the
		// box container.
		super.setContentView(popupDirLayout);
	}

	/**
	 * Set the content view of the popup
	 * @param contentView the view to insert
	 */
	@Override
	public void setContentView(View contentView)
	{
		// Content goes inside the box, not the outer layout, so the arrow stays a sibling of the
		// box.
		_containerLayout.addView(contentView);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void show(View anchor)
	{
		super.show(anchor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView)
	{
		contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Measures content at its natural size; the result decides placement below.
		contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		// Get the view height
		final int contentHeight = contentView.getMeasuredHeight();
		final int contentWidth = contentView.getMeasuredWidth();

		// Find out if the anchor view is nearer to the top or the bottom of the screen
		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);		
		final int screenHeight = size.y;
		final int screenWidth = size.x;

		final int dyTop =  anchorRect.top;
		final int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes on whichever vertical side has more room; ties go below.
		boolean onTop = (dyTop > dyBottom);

		int popupY;
		int popupX;

		// If the content is taller than the room on the chosen side, it is placed beside the
		// anchor instead.
		if ((onTop && contentView.getMeasuredHeight() > dyTop) ||
				(!onTop && contentView.getMeasuredHeight() > dyBottom))
		{
			// We want to be at the side (either left or right)

			// Measure the space on the left
			final int dxLeft = anchorRect.left;
			// Measure the space on the right
			final int dxRight = screenWidth - anchorRect.right;

			boolean onTheLeft = (dxLeft > dxRight);

			// Centres the popup vertically on the anchor, rounding to nearest: anchor top 100,
			// height 40, content 60 gives 100 + 20 - 30 = 90.
			popupY = (int) (anchorRect.top + anchorRect.height() / 2f - contentHeight / 2f + 0.5f);
            if (onTheLeft)
			{
                // On the left
				currentArrowPos = ARROW_DIR_RIGHT;
                popupX = anchorRect.left - contentWidth;
            }
			else
			{
                // On the right
				currentArrowPos = ARROW_DIR_LEFT;
				// X position is the right edge of the anchor
                popupX = anchorRect.right;
            }
        }
		else
        {

			// We want to be at the top or the bottom
			// X position is : 
			// Anchor X position + (anchor width /2) - (content width /2) ( = middle of the anchor view)
			popupX = (int) (anchorRect.left + anchorRect.width() / 2f - contentWidth / 2f + 0.5f);

			if (onTop)
			{
                // We are on top
				currentArrowPos = ARROW_DIR_BOTTOM;
                // Y position is :
				// Anchor top position - height of the content
				popupY = anchorRect.top - contentHeight;
            }
			else
			{
                // We are below
				currentArrowPos = ARROW_DIR_TOP;
				// Y position is the bottom edge of the anchor
                popupY = anchorRect.bottom;
            }
        }

		// The rect adds the box padding to the content size, so it is the real popup bounds used
		// by the arrow offset code.
		popupRect.set(popupX, popupY, popupX + contentWidth + _containerLayout.getPaddingLeft() + _containerLayout.getPaddingRight(), popupY + contentHeight + _containerLayout.getPaddingTop() + _containerLayout.getPaddingBottom());
		setWidgetSpecs(popupX, popupY);
		// Must follow popupRect.set, which the offset helpers read.
		computeArrowPosition(anchorRect);
	}

	/**
	 * Returns 0 when the platform defines no status bar height resource.
	 */
	public int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = getContext().getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	/**
	 * Compute the arrow position
	 */
	private void computeArrowPosition(Rect anchorRect)
	{

		// bringChildToFront moves a child to the end of the LinearLayout, so the child brought
		// forward is drawn last: the arrow for BOTTOM and RIGHT, the box for TOP and LEFT.
		switch (currentArrowPos)
		{
			case ARROW_DIR_BOTTOM:
				popupDirLayout.setOrientation(LinearLayout.VERTICAL);
				popupDirLayout.bringChildToFront(_arrowContainer);
				_arrowView.setImageResource(arrowDrawableBottom);
				_arrowContainer.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
				computeArrowXOffset(anchorRect);
				break;
			case ARROW_DIR_LEFT:
				popupDirLayout.setOrientation(LinearLayout.HORIZONTAL);
				popupDirLayout.bringChildToFront(_containerLayout);
				_arrowView.setImageResource(arrowDrawableLeft);
				computeArrowYOffset(anchorRect);
				break;
			case ARROW_DIR_TOP:
				popupDirLayout.setOrientation(LinearLayout.VERTICAL);
				popupDirLayout.bringChildToFront(_containerLayout);
				_arrowView.setImageResource(arrowDrawableTop);
				computeArrowXOffset(anchorRect);
				break;
			case ARROW_DIR_RIGHT:
				popupDirLayout.setOrientation(LinearLayout.HORIZONTAL);
				popupDirLayout.bringChildToFront(_arrowContainer);
				_arrowView.setImageResource(arrowDrawableRight);
				computeArrowYOffset(anchorRect);
				break;
		}
	}

	private void computeArrowXOffset(Rect anchorRect)
	{
		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);		
		final int screenWidth = size.x;

		int gravity;
		int padding = 0;

		// Falls back to 16 px when the arrow has not been measured yet.
		float arrowConstValue = _arrowView.getMeasuredWidth() / 2f;
		if (arrowConstValue == 0f)
		{
			arrowConstValue = 16f;
		}

		// When the popup fits across the screen the arrow is simply centred; otherwise it is
		// padded from the left edge.
		if (popupRect.left > 0 && popupRect.right < screenWidth)
		{
			gravity = Gravity.CENTER;
		}
		else
		{
			gravity = Gravity.LEFT;
			//If left part of the popup is outside the surface, we want to offset it
			padding = anchorRect.left - popupRect.left - _containerLayout.getPaddingLeft() + (int) arrowConstValue;
			if (popupRect.left < 0)
			{
				padding += popupRect.left;
			}
			//else if right part of the popup is outside the surface, we want to offset it
			else if (popupRect.right >= screenWidth)
			{
				padding += popupRect.right - screenWidth;
			}
		}

		_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
		_paddingArrow.setPadding(padding, 0, 0, 0);
	}

	private void computeArrowYOffset(Rect anchorRect)
	{
		
		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);		
		final int screenHeight = size.y;

		int gravity;
		int padding = 0;

		float arrowConstValue = _arrowView.getMeasuredHeight() / 2f;
		if (arrowConstValue == 0f)
		{
			arrowConstValue = 16f;
		}

		// Same rule as the horizontal case, applied to the popup's vertical bounds.
		if (popupRect.top > 0 && popupRect.bottom < screenHeight)
		{
			gravity = Gravity.CENTER;
		}
		else
		{
			//place the arrow at center of the popup
			gravity = Gravity.TOP;
			// Centres the arrow on the popup: height 200, half arrow 16 gives 84, before the
			// off-screen correction.
			padding = (int) (popupRect.height() / 2f - arrowConstValue + 0.5f);

			//If top part of the popup is outside the surface, we want to offset it
			if (popupRect.top < 0)
			{
				padding += popupRect.top;
			}
			//else if bottom part of the popup is outside the surface, we want to offset it
			else if (popupRect.bottom >= screenHeight)
			{
				padding += popupRect.bottom - screenHeight;
			}
		}

		_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
		_paddingArrow.setPadding(0, padding, 0, 0);
	}

	/**
	 * Updates the position and the layout of the popup if needed
	 */
	public void updatePosition()
	{
		// Passing -1 for width and height asks the superclass to keep the current size.
		update(anchoredView, -1, -1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(View anchor, int width, int height)
	{
		super.update(anchor, width, height);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected int computeXOffset(Rect anchorRect, View contentView, View anchorView)
    {
    	// Horizontal placement is done entirely in onMeasureAndLayout, so no extra offset is
    	// applied.
    	return 0;
    }
    
    public void setOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener)
    {
    	this.onAnimationEndListener = onAnimationEndListener;
    }

	public void performFinishedAppear(View v)
	{
		if(onAnimationEndListener != null)
			onAnimationEndListener.onFinishedAppear(v);
	}

	public void performFinishedDisappear(View v)
	{
		if(onAnimationEndListener != null)
			onAnimationEndListener.onFinishedDisappear(v);
	}

	@Override
	public void onFinishedAppear(View sender)
	{
		performFinishedAppear(sender);
	}

	@Override
	public void onFinishedDisappear(View sender)
	{
		performFinishedDisappear(sender);
		// The popup is really dismissed only once the hide animation ends.
		super.dismiss();
	}

	@Override
	public void dismiss()
	{
		// Starts the hide animation; the actual dismissal happens in onFinishedDisappear.
		popupDirLayout.hide();
	}

	public int getBoxDrawable()
	{
		return boxDrawable;
	}

	public void setBoxDrawable(int boxDrawable)
	{
		this.boxDrawable = boxDrawable;
		// Applied at once, unlike the arrow drawables, which take effect at the next layout.
		_containerLayout.setBackgroundResource(boxDrawable);
	}

	public int getArrowDrawableBottom()
	{
		return arrowDrawableBottom;
	}

	public void setArrowDrawableBottom(int arrowDrawableBottom)
	{
		this.arrowDrawableBottom = arrowDrawableBottom;
	}

	public int getArrowDrawableTop()
	{
		return arrowDrawableTop;
	}

	public void setArrowDrawableTop(int arrowDrawableTop)
	{
		this.arrowDrawableTop = arrowDrawableTop;
	}

	public int getArrowDrawableRight()
	{
		return arrowDrawableRight;
	}

	public void setArrowDrawableRight(int arrowDrawableRight)
	{
		this.arrowDrawableRight = arrowDrawableRight;
	}

	public int getArrowDrawableLeft()
	{
		return arrowDrawableLeft;
	}

	public void setArrowDrawableLeft(int arrowDrawableLeft)
	{
		this.arrowDrawableLeft = arrowDrawableLeft;
	}

	public void useOpaqueDrawables()
	{
		setArrowDrawableBottom(R.drawable.afau_popup_arrow_down);
		setArrowDrawableLeft(R.drawable.afau_popup_arrow_left);
		setArrowDrawableRight(R.drawable.afau_popup_arrow_right);
		setArrowDrawableTop(R.drawable.afau_popup_arrow_up);
		setBoxDrawable(R.drawable.af_rounded_rect_10);
	}

	public void setColorFilter(int color, PorterDuff.Mode mode)
	{
		// Tints the current box background and arrow; drawables set later are not tinted.
		_containerLayout.getBackground().setColorFilter(color, mode);
		_arrowView.setColorFilter(color, mode);
	}
}
