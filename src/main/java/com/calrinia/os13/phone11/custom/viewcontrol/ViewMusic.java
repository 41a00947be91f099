/*
 * Builds a compact music player row: a ViewSeekbarMusic filling the background, a round album-art
 * image, a text column for track name and album, and previous, play/pause and next buttons. Taps
 * and seek-bar touches are forwarded to an ItfControl, while the player side drives the view
 * through updateMusic, setPos, onPlay and onPause. updateMusic fills in a track's details and
 * starts a GetImage task that looks up the album-art path off the main thread, then loads it with
 * Glide. Only one such task is kept, and a new track cancels the previous one. port and land
 * rebuild the layout at sizes scaled from Share.getWH.
 */
package com.calrinia.os13.phone11.custom.viewcontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.custom.ItfControl;
import com.calrinia.os13.phone11.custom.ViewSeekbarMusic;
import com.calrinia.os13.phone11.item.ItemSong;
import com.calrinia.os13.phone11.until.GetAllSong;
import com.calrinia.os13.phone11.until.Share;

import de.hdodenhof.circleimageview.CircleImageView;

public class ViewMusic extends RelativeLayout implements View.OnClickListener,
        ViewSeekbarMusic.ViewSeeResult {

    private ItfControl itfControl;
    private ViewSeekbarMusic vPos;
    private CircleImageView imSong;
    private ImageView imNext, imPlay, imPre;
    private TextView tvName, tvAlbum;
    private LinearLayout ll;
    /**
     * The album-art lookup for the current track, kept so updateMusic can cancel it when the track
     * changes.
     */
    private AsyncTask<Long, Void, String> getImage;

    public void setItfControl(ItfControl itfControl) {
        this.itfControl = itfControl;
    }

    public ViewMusic(Context context) {
        super(context);
        vPos = new ViewSeekbarMusic(getContext());
        vPos.setViewSeeResult(this);

        imSong = new CircleImageView(getContext());
        // A fixed id is needed because the RelativeLayout rules in port and land refer to views by
        // id; the buttons get theirs in initImage.
        imSong.setId(310);
        imSong.setImageResource(R.drawable.ic_music_big);

        imNext = initImage(300, R.drawable.ic_nex);
        imPlay = initImage(301, R.drawable.ic_pause);
        imPre = initImage(302, R.drawable.ic_pre);

        tvName = new TextView(getContext());
        tvName.setTextColor(Color.WHITE);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvName.setText(getResources().getString(R.string.music));
        tvName.setSingleLine();
        tvName.setFocusable(true);

        tvAlbum = new TextView(getContext());
        tvAlbum.setTextColor(Color.parseColor("#D19A9A9A"));
        tvAlbum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        tvAlbum.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvAlbum.setText(getResources().getString(R.string.app_name));
        tvAlbum.setSingleLine();

        ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Rebuilds the layout from scratch, and because the same child instances are re-added, both
     * containers are emptied first. With a first Share.getWH entry of 1080, size is 156, mar 36
     * and marSize 9. The play button gets padding 8, next and previous get 20, and each button is
     * 78 square with gaps of 19.
     */
    public void port(){
        removeAllViews();
        ll.removeAllViews();
        // get kich co board
        double width = Share.getWH(getContext())[0];

        int size = (int) (14.5 * width / 100);
        int mar = (int) (width * 20.3 / 600);
        int marSize = size / 16;
        imPlay.setPadding(9 * marSize / 10, 9 * marSize / 10, 9 * marSize / 10, 9 * marSize / 10);

        int marPadd = 9 * marSize / 4;
        imNext.setPadding(marPadd, marPadd, marPadd, marPadd);
        imPre.setPadding(marPadd, marPadd, marPadd, marPadd);

        vPos.reset();
        // Added first so it is drawn beneath every other child and fills the whole row.
        addView(vPos, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(size, size);
        params1.addRule(CENTER_VERTICAL);
        params1.setMargins(mar, 0, mar, 0);
        addView(imSong, params1);


        // The buttons chain from the end: next is pinned to the parent's end, play sits to its
        // start and previous to play's start.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(size / 2, size / 2);
        params3.addRule(CENTER_VERTICAL);
        params3.setMargins(0, 0, size / 8, 0);
        params3.addRule(ALIGN_PARENT_END);
        addView(imNext, params3);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(size / 2, size / 2);
        params2.addRule(CENTER_VERTICAL);
        params2.setMargins(size / 8, 0, size / 8, 0);
        params2.addRule(START_OF, imNext.getId());
        addView(imPlay, params2);

        RelativeLayout.LayoutParams params2a = new RelativeLayout.LayoutParams(size / 2, size / 2);
        params2a.addRule(CENTER_VERTICAL);
        params2a.setMargins(size / 8, 0, 0, 0);
        params2a.addRule(START_OF, imPlay.getId());
        addView(imPre, params2a);

        // The text column stretches between the album art and the previous button.
        RelativeLayout.LayoutParams params2b = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2b.addRule(CENTER_VERTICAL);
        params2b.addRule(END_OF, imSong.getId());
        params2b.addRule(START_OF, imPre.getId());

        addView(ll, params2b);
        ll.addView(tvName, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(tvAlbum, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Same layout as port, scaled from the smaller of the first Share.getWH entry and half the
     * second.
     */
    public void land(){
        removeAllViews();
        ll.removeAllViews();
        // get kich co board
        double width = Math.min(Share.getWH(getContext())[0], Share.getWH(getContext())[1] / 2);

        int size = (int) (14.5 * width / 100);
        int mar = (int) (width * 20.3 / 600);

        int marSize = size / 16;
        imPlay.setPadding(9 * marSize / 10, 9 * marSize / 10, 9 * marSize / 10, 9 * marSize / 10);

        int marPadd = 9 * marSize / 4;
        imNext.setPadding(marPadd, marPadd, marPadd, marPadd);
        imPre.setPadding(marPadd, marPadd, marPadd, marPadd);

        vPos.reset();
        addView(vPos, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(size, size);
        params1.addRule(CENTER_VERTICAL);
        params1.setMargins(mar, 0, mar, 0);
        addView(imSong, params1);


        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(size / 2, size / 2);
        params3.addRule(CENTER_VERTICAL);
        params3.setMargins(0, 0, size / 8, 0);
        params3.addRule(ALIGN_PARENT_END);
        addView(imNext, params3);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(size / 2, size / 2);
        params2.addRule(CENTER_VERTICAL);
        params2.setMargins(size / 8, 0, size / 8, 0);
        params2.addRule(START_OF, imNext.getId());
        addView(imPlay, params2);

        RelativeLayout.LayoutParams params2a = new RelativeLayout.LayoutParams(size / 2, size / 2);
        params2a.addRule(CENTER_VERTICAL);
        params2a.setMargins(size / 8, 0, 0, 0);
        params2a.addRule(START_OF, imPlay.getId());
        addView(imPre, params2a);

        RelativeLayout.LayoutParams params2b = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2b.addRule(CENTER_VERTICAL);
        params2b.addRule(END_OF, imSong.getId());
        params2b.addRule(START_OF, imPre.getId());

        addView(ll, params2b);
        ll.addView(tvName, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(tvAlbum, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates a button with the given id and image and routes its clicks to onClick; these three
     * buttons are the only views registered with this listener.
     */
    private ImageView initImage(int id, int src) {
        ImageView im = new ImageView(getContext());
        im.setId(id);
        im.setImageResource(src);
        im.setOnClickListener(this);
        return im;
    }

    /**
     * Always shows the play icon. A null item restores the placeholder art and texts with a
     * seek-bar max of 100; otherwise the max becomes the track duration and the texts come from
     * the item.
     */
    public void updateMusic(ItemSong item){
        imPlay.setImageResource(R.drawable.ic_play);
        // A lookup still running for an earlier track must not overwrite this one's artwork.
        if(getImage != null) getImage.cancel(true);
        if(item == null){
            vPos.setMax(100);
            imSong.setImageResource(R.drawable.ic_music_big);
            tvName.setText(getResources().getString(R.string.music));
            tvAlbum.setText(getResources().getString(R.string.app_name));
        }else{
            vPos.setMax(item.getDuration());
            tvName.setText(item.getName());
            tvAlbum.setText(item.getAlbum());

            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the latest
            // lookup reaches imSong. onPostExecute runs on the main thread; a null path falls back
            // to the placeholder, and any other path is loaded by Glide with the placeholder shown
            // meanwhile.
            getImage = new GetImage(getContext()){
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if(s == null) imSong.setImageResource(R.drawable.ic_music_big);
                    else {
                        Glide.with(getContext())
                                .load(s)
                                .placeholder(R.drawable.ic_music_big)
                                .into(imSong);
                    }
                }
            }.execute(item.getAlbumId());
        }
        // Runs for both branches, so a new or cleared track always starts at position 0.
        vPos.setPos(0);
    }

    /**
     * Pause and play only swap the play button's icon; position and track details are left
     * untouched.
     */
    public void onPause() {
        imPlay.setImageResource(R.drawable.ic_play);
    }

    public void onPlay() {
        imPlay.setImageResource(R.drawable.ic_pause);
    }

    public void setPos(int pos){
        vPos.setPos(pos);
    }

    /**
     * Previous and play are matched explicitly; any other click can only be next.
     */
    @Override
    public void onClick(View v) {
        if(v == imPre) itfControl.onPre();
        else if(v == imPlay) itfControl.onPlayAndPause();
        else itfControl.onNext();
    }

    /**
     * Forwards the start of a seek-bar touch; onUp follows with the final progress.
     */
    @Override
    public void onDown() {
        itfControl.onDown();
    }

    /**
     * The seek bar reports the progress at release, which is forwarded as the seek target.
     */
    @Override
    public void onUp(int progress) {
        itfControl.onSeek(progress);
    }

    /**
     * Runs the album-art lookup on a worker thread. Only the first argument, the album id, is
     * used, and the returned string may be null.
     */
    class GetImage extends AsyncTask<Long, Void, String> {
        private Context context;

        GetImage(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Long... longs) {
            return GetAllSong.getAlbumImage(context, longs[0]);
        }
    }
}
