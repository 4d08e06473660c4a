/*
 * Shows a horizontal row of overlapping circular avatars inside a scroll view with its scroll bar
 * hidden. The constructor reads count, size and overlap from XML attributes. addAvatars then
 * builds that many SDCircleImageView children inside one RelativeLayout and records them in
 * avatarViews. setAvatarImages or fetchAvatars fill them afterwards, so addAvatars must run first
 * because both work on avatarViews.
 */
package com.mirilia.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.device.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SDAvatarListLayout extends HorizontalScrollView {
  public interface AvatarsReadyListener {
    void onAvatarsReady(List<SDCircleImageView> avatarViews);
  }

  private Context context;
  private int avatarCount = 6;
  private int avatarSize;
  //圆圈重叠的比例  0.3 - 被后一个avatar盖住0.3
  private float overlapRatio = 0.3f;
  private List<SDCircleImageView> avatarViews;

  public SDAvatarListLayout(Context context) {
    this(context, null);
  }

  public SDAvatarListLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SDAvatarListLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    // The default size is 50dp converted to pixels; an XML dimension, when present, replaces it
    // below.
    avatarSize = Math.round(ScreenUtils.dpToPx(context, 50.0f));
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SDAvatarListLayout);
    avatarCount = typedArray.getInt(0, avatarCount);
    avatarSize = (int)typedArray.getDimension(2, avatarSize);
    overlapRatio = typedArray.getFloat(1, overlapRatio);
    // Caps the ratio at 1 so the step between avatars cannot go negative; at 1 every avatar sits
    // exactly on top of the others.
    overlapRatio = overlapRatio > 1 ? 1 : overlapRatio;
    init();
    typedArray.recycle();
  }

  private void init() {
    setHorizontalScrollBarEnabled(false);
    avatarViews = new ArrayList<>();
  }

  /**
   * 动态添加头像 attr 优先
   */
  public void addAvatars(int avatarCount) {
    RelativeLayout relativeLayout = new RelativeLayout(context);
    // Example: size 100px and ratio 0.3 give overlap 30 and step 70. With three avatars the left
    // margins are 140, 70 and 0, so the row is 240px wide. Later-added views draw on top in a
    // RelativeLayout, so each avatar covers the left 30px of the one added before it.
    int overlapSize = (int) (avatarSize * overlapRatio);
    int marginLeft = avatarSize - overlapSize;
    for (int i = 0; i < this.avatarCount; i++) {
      SDCircleImageView circleImageView = new SDCircleImageView(context);
      circleImageView.setId(circleImageView.hashCode() + i);
      circleImageView.setBorderColor(Color.WHITE);
      circleImageView.setBorderWidth(Math.round(ScreenUtils.dpToPx(context, 1.0f)));
      RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
      imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      imageParams.setMargins((this.avatarCount - i - 1) * marginLeft, 0, 0, 0);
      relativeLayout.addView(circleImageView, imageParams);
      avatarViews.add(circleImageView);
    }
    RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    relativeLayout.setLayoutParams(rParams);
    addView(relativeLayout);
  }

  public void fetchAvatars(AvatarsReadyListener listener) {
    // Everything is hidden first, so the listener must make visible each avatar it fills.
    hideAvatars();
    listener.onAvatarsReady(avatarViews);
  }

  public void setAvatarImages(List<Integer> imageResIds) {
    if (imageResIds != null) {
      hideAvatars();
      // Images are assigned from the last-created view, which is leftmost and on top, moving
      // right. For example, with six avatars and two ids, views 5 and 4 become visible and the
      // other four stay GONE. Ids beyond the avatar count are dropped by the return at index 0.
      int i = avatarCount - 1;
      for (int resId : imageResIds) {
        avatarViews.get(i).setImageResource(resId);
        avatarViews.get(i).setVisibility(VISIBLE);
        if (i == 0) {
          return;
        }
        i -= 1;
      }
    }
  }

  private void hideAvatars() {
    for (SDCircleImageView avatarView : avatarViews) {
      avatarView.setVisibility(GONE);
    }
  }
}
