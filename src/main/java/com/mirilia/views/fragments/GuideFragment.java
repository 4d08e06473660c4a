/*
 * Shows one onboarding page for a given layout id and, for four known guide layouts, replaces the
 * text image with a bitmap scaled to the screen width. The id is kept in a field and written to
 * saved state, so a fragment recreated through the empty constructor can read it back in
 * onCreateView.
 */
package com.mirilia.views.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirilia.activity.R;

public class GuideFragment extends Fragment {
    private int layoutId;

    public GuideFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    public GuideFragment() {

    }

    /**
     * Also puts the id into the arguments bundle, though onCreateView reads it only from the field
     * or from saved state.
     */
    public static GuideFragment newInstance(int layoutId) {
        GuideFragment mFragment = new GuideFragment(layoutId);
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Zero means the empty constructor was used, so the id must come from saved state, which
        // then has to be non-null.
        if (layoutId == 0)
            layoutId = savedInstanceState.getInt("layoutId");
        View view = inflater.inflate(layoutId, container, false);

        ImageView guideImage = (ImageView) view.findViewById(R.id.guide_img);
        ImageView guideTextImage = (ImageView) view.findViewById(R.id.guide_text_img01);
        // Only the four guide layouts get a scaled text image; any other layout is shown as
        // inflated.
        switch (layoutId) {
            case R.layout.guide_one:
                setScaledBitmap(guideTextImage, R.drawable.guide_text_img01);
                break;
            case R.layout.guide_two:
                setScaledBitmap(guideTextImage, R.drawable.guide_text_img02);
                break;
            case R.layout.guide_three:
                setScaledBitmap(guideTextImage, R.drawable.guide_text_img03);
                break;
            case R.layout.guide_four:
                setScaledBitmap(guideTextImage, R.drawable.guide_text_img04);
                break;
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (layoutId != 0)
            outState.putInt("layoutId", layoutId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds 0.5 before truncating so the result rounds: 36dp at density 2.0 gives 72.5, which
     * becomes 72; at density 1.5 it gives 54.5, which becomes 54.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Scales the drawable uniformly to the screen width minus 36dp and shows it
     * in the given {@link ImageView}.
     *
     * @param iv  The ImageView that receives the scaled bitmap.
     * @param res The drawable resource to decode.
     */
    private void setScaledBitmap(ImageView iv,int res) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scale the bitmap to fit the screen
        int newSize = metrics.widthPixels;
        Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), res);

        int cur_width = bm.getWidth();
        int cur_height = bm.getHeight();

        // Target width is the screen width less 36dp; for example, 1080px at density 3 gives 1080
        // - 108 = 972, and a 600px-wide bitmap then gets a factor of 1.62.
        int max_width = newSize - dpToPx(getActivity(), 36);
        float scal_width = max_width;
        float which = scal_width / cur_width;

        Matrix matrix = new Matrix();
        // Using the same factor on both axes keeps the aspect ratio, so the height grows in step
        // with the width.
        matrix.postScale(which, which);
        // Recreate the bitmap

        bm = Bitmap.createBitmap(bm, 0, 0, cur_width, cur_height, matrix, true);
        iv.setImageBitmap(bm);
    }
}
