/*
 * Builds a settings-style row by inflating a layout into this FrameLayout and filling its optional
 * text, subtitle, detail, icon and arrow children from XML attributes. The constructor reads the
 * layout id first, inflates it in init, stores the other attributes in fields, then applies them
 * in initView. An activity attribute makes a click start that activity. Accessors expose the child
 * views, and setters update both the stored string and its view.
 */
package com.branora.comm.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branora.comm.R;

public class ItemView extends FrameLayout {

	private int layoutID = R.layout.cell_item;
	private String text = "";
	private String subText = "";
	private String detailText = "";
	private int textSize = 20;
	private int detailSize = 18;
	private int subTextSize = 20;
	private ColorStateList textColor;
	private ColorStateList subTextColor;
	private ColorStateList detailColor;
	private Drawable iconDrawable;
	private Drawable arrowDrawable;

	protected RoundImageView iconImage;

	protected TextView textView;

	protected ImageView arrowImage;

	protected TextView subTextView;

	protected TextView detailView;

	public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// With null attrs this block is skipped, so nothing is inflated, every child view stays
		// null and initView sets nothing.
		if (attrs != null) {
			// Attributes missing from the XML fall back to the theme attribute defStyleAttr and
			// then to the ItemView style.
			final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemView,
					defStyleAttr, R.style.ItemView);
			// The layout id must be read before init, because init inflates it and looks up the
			// child views.
			if (array.hasValue(R.styleable.ItemView_android_layout)) {
				this.layoutID = array.getResourceId(R.styleable.ItemView_android_layout, layoutID);
			}
			init();
			for (int i = 0; i < array.getIndexCount(); i++) {
				final int attr = array.getIndex(i);
				if (attr == R.styleable.ItemView_activity) {
					// Clicking opens the activity whose class name is given in the attribute
					setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Class<?> activityClass;
								// The attribute must hold a fully qualified class name; the
								// TypedArray and index are captured and read at click time, and
								// any failure is only printed.
								activityClass = Class.forName(array.getString(attr));
								Intent intent = new Intent(ItemView.this.getContext(), activityClass);
								context.startActivity(intent);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					// Values are only stored here; initView applies them after the loop, so the
					// order of the attributes doesn't matter.
					if (attr == R.styleable.ItemView_android_text) {
						this.text = array.getString(attr);
					} else if (attr == R.styleable.ItemView_android_textColor) {
						this.textColor = array.getColorStateList(attr);
					} else if (attr == R.styleable.ItemView_android_textSize) {
						// Sizes come back in pixels, which is why initView sets them with
						// COMPLEX_UNIT_PX.
						this.textSize = array
								.getDimensionPixelSize(attr, this.textSize);
					} else if (attr == R.styleable.ItemView_subText) {
						this.subText = array.getString(attr);
					} else if (attr == R.styleable.ItemView_subTextColor) {
						this.subTextColor = array.getColorStateList(attr);
					} else if (attr == R.styleable.ItemView_subTextSize) {
						this.subTextSize = array
								.getDimensionPixelSize(attr, this.subTextSize);
					} else if (attr == R.styleable.ItemView_detailText) {
						this.detailText = array.getString(attr);
					} else if (attr == R.styleable.ItemView_detailTextColor) {
						this.detailColor = array.getColorStateList(attr);
					} else if (attr == R.styleable.ItemView_detailTextSize) {
						this.detailSize = array
								.getDimensionPixelSize(attr, this.detailSize);
					} else if (attr == R.styleable.ItemView_icon) {
						this.iconDrawable = array.getDrawable(attr);
					} else if (attr == R.styleable.ItemView_arrow) {
						this.arrowDrawable = array.getDrawable(attr);
					}
				}
			}
		}
		initView();
	}

	public ItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		// Passing this as root attaches the layout's views as children; any id the layout lacks
		// leaves the matching field null.
		inflate(getContext(), layoutID, this);
		textView = findViewById(R.id.item_text);
		subTextView = findViewById(R.id.item_subtitle);
		detailView = findViewById(R.id.item_detail);
		iconImage = findViewById(R.id.item_icon);
		arrowImage = findViewById(R.id.item_arrow);
	}

	private void initView() {
		// The null checks let a layout omit any child; unset colors fall back to black.
		if (textView != null) {
			textView.setText(text);
			textView.setTextColor(textColor != null ? textColor : ColorStateList.valueOf(Color.BLACK));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (subTextView != null) {
			subTextView.setText(subText);
			subTextView.setTextColor(subTextColor != null ? subTextColor : ColorStateList.valueOf(Color.BLACK));
			subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
		}
		if (detailView != null) {
			detailView.setText(detailText);
			detailView.setTextColor(detailColor != null ? detailColor :ColorStateList.valueOf(Color.BLACK));
			detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
		}
		// Icon and arrow are replaced only when a drawable was given; otherwise the layout's own
		// image stays.
		if (iconImage != null && iconDrawable != null) {
			iconImage.setImageDrawable(iconDrawable);
		}
		if (arrowImage != null && arrowDrawable != null) {
			arrowImage.setImageDrawable(arrowDrawable);
		}
	}

	public TextView text() {
		return textView;
	}

	public TextView subText() {
		return subTextView;
	}

	public TextView detailText() {
		return detailView;
	}

	public RoundImageView icon() {
		return iconImage;
	}

	public ImageView arrow() {
		return arrowImage;
	}
	
	public void setDetailText(String detailText) {
		this.detailText = detailText;
		// Setters keep the field in step with the view, so the getters below return the last value
		// set here or from XML, not text changed through text().
		detailView.setText(detailText);
	}

	public void setSubText(String subText) {
		this.subText = subText;
		subTextView.setText(subText);
	}

	public void setText(String text) {
		this.text = text;
		textView.setText(text);
	}
	public String getText() {
		return this.text;
	}
	public String getSubText() {
		return this.subText;
	}
	public String getDetailText() {
		return this.detailText;
	}

	public void setIconImage(int resId) {
		// Image setters change only the view; the stored drawables stay as they were.
		iconImage.setImageResource(resId);
	}
	public void setArrowImage(int resId) {
		arrowImage.setImageResource(resId);
	}
}
