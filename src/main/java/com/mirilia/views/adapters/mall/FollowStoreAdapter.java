/*
 * Shows followed stores in a RecyclerView, one row per FollowStoreBean with its name, count, a
 * five-star rating and up to four product thumbnails. Binding fills every view from scratch
 * because RecyclerView reuses holders, so each branch sets both the shown and the hidden state.
 * Taps on a row and taps on its right-hand menu go to an optional OnStoreClickListener, which
 * receives the bean found at the bound position when the click happens. Thumbnails load
 * asynchronously through Universal Image Loader.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.mirilia.activity.R;
import com.mirilia.model.mall.FollowStoreBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;

import java.util.List;

public class FollowStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FollowStoreAdapter.class.getSimpleName();

    private Context context;
    /**
     * Backing list; it may be null, which getItemCount reports as zero rows.
     */
    private List<FollowStoreBean> stores;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private OnStoreClickListener listener;

    public List<FollowStoreBean> getStores() {
        return stores;
    }

    public void setStores(List<FollowStoreBean> stores) {
        // Replacing the list redraws every row. The adapter stores the reference rather than a
        // copy, so later edits to the same list need their own notify call.
        this.stores = stores;
        notifyDataSetChanged();
    }

    /**
     * The context given here is only a starting value; onCreateViewHolder overwrites it.
     */
    public FollowStoreAdapter(Context context, List<FollowStoreBean> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's and is the one onBindViewHolder uses for
        // the dp conversion and the star drawables.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_store_item, parent, false);

        return new FollowStoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowStoreViewHolder viewHolder = (FollowStoreViewHolder) holder;
        // The bean is read once here for display; the click listeners below look the store up
        // again by position when tapped.
        final FollowStoreBean mStore = stores.get(position);

        viewHolder.nameText.setText(mStore.getName());
        viewHolder.followerCountText.setText(mStore.getCount());

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads stores at click time, so after setStores the callback gets whatever bean
                // now sits at this position.
                if (listener != null) listener.onStoreSelected(stores.get(position));
            }
        });

        // Assumes the menu's parent is a FrameLayout; the cast fails otherwise.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewHolder.rightMenu.getLayoutParams() ;

        // Only the first row shows the top divider and pushes the right menu down by 10 dp. Other
        // rows reset both, since a reused holder may have last shown row 0.
        if(position == 0){
            viewHolder.topDivider.setVisibility(View.VISIBLE);
            params.topMargin = (int) ScreenUtils.dpToPx(context, 10.0F);
        } else {
            viewHolder.topDivider.setVisibility(View.GONE);
            params.topMargin = 0;
        }
        // Reassigning the params is what makes the margin change take effect.
        viewHolder.rightMenu.setLayoutParams(params);

        viewHolder.rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onStoreMenuClicked(stores.get(position));
            }
        });

        // The star string must parse as an integer, or NumberFormatException is thrown. Each case
        // from 0 to 5 sets all five stars, yellow up to the rating and grey after it; for example,
        // 3 gives three yellow and two grey. Values outside 0 to 5 match no case and change
        // nothing.
        switch (Integer.parseInt(mStore.getStar())) {
            case 0:
                viewHolder.starOne.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starTwo.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starThree.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starFour.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starFive.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                break;
            case 1:
                viewHolder.starOne.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starTwo.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starThree.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starFour.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starFive.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                break;
            case 2:
                viewHolder.starOne.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starTwo.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starThree.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starFour.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starFive.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                break;
            case 3:
                viewHolder.starOne.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starTwo.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starThree.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starFour.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                viewHolder.starFive.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                break;
            case 4:
                viewHolder.starOne.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starTwo.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starThree.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starFour.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starFive.setBackground(context.getResources().getDrawable(R.drawable.star_grey));
                break;
            case 5:
                viewHolder.starOne.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starTwo.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starThree.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starFour.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                viewHolder.starFive.setBackground(context.getResources().getDrawable(R.drawable.star_yellow));
                break;
        }

        // Goods fill the product slots in order. A fifth item reaches the default branch and
        // throws. All slots are cleared first, so with fewer than four goods the unused slots
        // stay empty.
        for (ImageView slot : new ImageView[]{viewHolder.productOneView, viewHolder.productTwoView, viewHolder.productThreeView, viewHolder.productFourView}) {
            // Cancelling first stops a load started by an earlier bind of this holder from landing
            // in the slot after it is reused.
            ImageLoader.getInstance().cancelDisplayTask(slot);
            slot.setImageDrawable(null);
        }
        for (int i = 0; i < mStore.getGoods().size(); i++) {
            ImageView target ;
            switch (i) {
                case 0:
                    target = viewHolder.productOneView;
                    break;
                case 1:
                    target = viewHolder.productTwoView;
                    break;
                case 2:
                    target = viewHolder.productThreeView;
                    break;
                case 3:
                    target = viewHolder.productFourView;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + i);
            }
            // Each good's main_pic becomes a full URL through ImageDisplayUtils.buildImageUrl. On
            // success the bitmap is set on the slot chosen above; the other callbacks do nothing.
            ImageLoader.getInstance().displayImage(ImageDisplayUtils.buildImageUrl(mStore.getGoods().get(i).getMain_pic(), new Integer[]{2}), target, ImageDisplayUtils.squareLoadingOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // target is fixed for each loop iteration, so each callback writes only to the
                    // slot picked for its own index.
                    target.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return stores != null && stores.size() > 0 ? stores.size() : 0;
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class FollowStoreViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView nameText;
        private TextView followerCountText;

        private ImageView productOneView;
        private ImageView productTwoView;
        private ImageView productThreeView;
        private ImageView productFourView;

        private ImageView starOne;
        private ImageView starTwo;
        private ImageView starThree;
        private ImageView starFour;
        private ImageView starFive;

        private View topDivider;
        private TextView rightMenu;

        /**
         * Every id must exist in follow_store_item; a missing id leaves its field null and binding
         * then fails on it.
         */
        public FollowStoreViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.follow_item_layout);
            nameText = (TextView) itemView.findViewById(R.id.business_name_tv);
            followerCountText = (TextView) itemView.findViewById(R.id.follower_count_tv);

            productFourView = (ImageView) itemView.findViewById(R.id.product_four);
            productOneView = (ImageView) itemView.findViewById(R.id.product_one);
            productTwoView = (ImageView) itemView.findViewById(R.id.product_two);
            productThreeView = (ImageView) itemView.findViewById(R.id.product_three);
            starOne = (ImageView) itemView.findViewById(R.id.star_one);
            starTwo = (ImageView) itemView.findViewById(R.id.star_two);
            starThree = (ImageView) itemView.findViewById(R.id.star_three);
            starFour = (ImageView) itemView.findViewById(R.id.star_four);
            starFive = (ImageView) itemView.findViewById(R.id.star_five);
            topDivider = itemView.findViewById(R.id.top_divider_view) ;
            rightMenu = (TextView) itemView.findViewById(R.id.right_menu) ;
        }
    }


    /**
     * Pass null to stop forwarding clicks.
     */
    public void setOnStoreClickListener(OnStoreClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the two tap targets of a row: the whole row and its right menu.
     */
    public interface OnStoreClickListener {
        /**
         * Receives the bean at the tapped row's position when the row body is tapped.
         */
        void onStoreSelected(FollowStoreBean store);

        /**
         * Receives that bean when the row's right menu is tapped.
         */
        void onStoreMenuClicked(FollowStoreBean store) ;
    }

}
