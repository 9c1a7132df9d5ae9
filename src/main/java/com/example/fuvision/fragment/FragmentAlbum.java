/*
 * Builds a photo and video album from the files in Configure.LOCAL_DATA_PATH and lets the user
 * select, delete or share them. onCreateView scans the folder with initAdapterList, which groups
 * files by the first eight characters of their names. It then attaches a PhotoListViewAdapter and
 * starts AsyncLoadedImage, which fills in thumbnails and redraws the list after each one. The
 * title-bar listeners swap one another in to move between normal mode, edit mode, select-all and
 * select-none. The static deleteFileList holds the selected file names: delete and share read it,
 * and a what==1 message to LocalFileHandler redraws the selection counter from its size.
 */
package com.example.fuvision.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fuvision.adapter.PhotoListViewAdapter;
import com.example.fuvision.entity.BitmapEntity;
import com.example.fuvision.entity.PhotoListViewEntity;
import com.example.fuvision.util.BitmapUtil;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.TableDownloadFileInfoUtil;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class FragmentAlbum extends Fragment {
    public View view;
    public Context context;
    private TitleBarView titleView;

    public LinearLayout downMenu;
    public ImageView shareBtn;
    public ImageView deleteBtn;
    private ListView listview;
    private ArrayList<PhotoListViewEntity> listViewdatas;
    private PhotoListViewAdapter adapter;
    /**
     * Thumbnail edge in pixels, a quarter of the screen width; a 1080-pixel-wide display gives
     * 270.
     */
    private int imageWeight;
    private LayoutInflater inflaterd;

    /**
     * Selected file names, without their folder. Being static, it is shared by every instance and
     * outlives the view. Delete and share rebuild each path by concatenating
     * Configure.LOCAL_DATA_PATH and the name.
     */
    public static ArrayList<String> deleteFileList = new ArrayList<String>();
    private TextView downloadselectnumber;
    /**
     * The counter label's text as the layout defines it; each refresh shows this text followed by
     * the count, so three selected files append "3".
     */
    private String selectStr;

    private LocalFileHandler fragmentHandler;
    /**
     * Video durations in seconds, keyed by file name without its .avi or .mov suffix. Loaded once
     * in onCreateView, so refreshList formats durations from that same map.
     */
    HashMap<String, Long> videoTimeHashMap = null;

    /**
     * The order matters: the duration map must exist before initAdapterList reads it, and the
     * adapter must be set before the thumbnail task calls notifyDataSetChanged on it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflaterd = inflater;
        view = inflater.inflate(R.layout.fragment_album_layout, container,false);

        context = view.getContext();
        listViewdatas = new ArrayList<PhotoListViewEntity>();

        fragmentHandler = new LocalFileHandler();

        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        imageWeight = width/4;

        // Read before initAdapterList, which looks up every .avi and .mov name in this map.
        videoTimeHashMap = DataUtil.getVideoTime(context);

        initTitleBar();
        initView();
        initAdapterList();

        // The adapter gets fragmentHandler so it can post what==1 messages that redraw the
        // selection counter.
        adapter = new PhotoListViewAdapter(context, listViewdatas, 1, inflater, fragmentHandler);
        listview.setAdapter(adapter);

        AsyncLoadedImage task = new AsyncLoadedImage();
        task.execute();
        return view;
    }

    /**
     * In normal mode the right title button starts edit mode; editListener and cancerListener swap
     * each other in on that button.
     */
    private void initTitleBar(){
        titleView = (TitleBarView) view.findViewById(R.id.title_bar);
        titleView.setTitleText(R.string.fragment2_title);
        titleView.setBtnRight(R.string.fragment2_title_right1);
        titleView.setBtnRightOnclickListener(new editListener());
    }

    private void initView() {
        listview = (ListView) view.findViewById(R.id.listview);

        downMenu = (LinearLayout) view.findViewById(R.id.down_menu);
        shareBtn = (ImageView) view.findViewById(R.id.downloadBtn);
        deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(new deleteListener());
        shareBtn.setOnClickListener(new shareListener());
        downloadselectnumber = (TextView) view.findViewById(R.id.downloadselectnumber);
        // Captured once, before any count is appended, so later setText calls never stack counts
        // on top of each other.
        selectStr = downloadselectnumber.getText().toString();
        downloadselectnumber.setText(selectStr + deleteFileList.size());

    }

    /**
     * Clears the rows first so the new scan does not add duplicate groups, then rebuilds the
     * adapter and reloads every thumbnail from scratch.
     */
    public void refreshList(){
        listViewdatas.clear();
        initAdapterList();
        adapter = new PhotoListViewAdapter(context, listViewdatas, 1, inflaterd, fragmentHandler);
        listview.setAdapter(adapter);

        AsyncLoadedImage task = new AsyncLoadedImage();
        task.execute();
    }

    /**
     * Any entry in the folder that is not a directory takes part. Each file name must be at least
     * eight characters long once underscores are removed, because the group key is cut from it.
     */
    public void initAdapterList() {
        String rootPath = Configure.LOCAL_DATA_PATH;
        File file = new File(rootPath);
        Hashtable<String, ArrayList<BitmapEntity>> map = new Hashtable<String, ArrayList<BitmapEntity>>();
        ArrayList<String> datelist = new ArrayList<String>();
        // If the path is not a directory, no rows are added and the album shows empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File fN = files[i];
                String fileName = fN.getName();
                String filePath = fN.getAbsolutePath();
                // files are grouped by the date prefix of their names
                String date = fileName.replace("_", "").substring(0, 8);

                // The first file with a new key creates its group and records the key once in
                // datelist, which fixes the order of the rows.
                ArrayList<BitmapEntity> temp = map.get(date);
                if (temp == null) {
                    temp = new ArrayList<BitmapEntity>();
                    map.put(date, temp);
                    datelist.add(date);
                }

                BitmapEntity entity = new BitmapEntity();
                entity.setFileName(fileName);
                entity.setFilePath(filePath);
                Log.i("Album", "fileName:" + fileName);
                // A duration label is set only for .avi or .mov files that have an entry in the
                // duration map; other files keep whatever file time BitmapEntity defaults to.
                if((fileName.endsWith(".avi") && videoTimeHashMap.get(fileName.replace(".avi", "")) != null)||
                        (fileName.endsWith(".mov") && videoTimeHashMap.get(fileName.replace(".mov", "")) != null)){
                    String timeStr = "";
                    // Removing both suffixes gives the map key whichever of the two extensions
                    // matched.
                    long time = videoTimeHashMap.get(fileName.replace(".avi","").replace(".mov", ""));
                    // min is the total number of minutes, but it is only used below when hour is
                    // 0, so it stays under 60 there.
                    long hour = time/3600;
                    long min = time/60;
                    // With hours the label is H:MM:SS: 3725 s gives hour 1 and 125 s left over, so
                    // "1:02:05". A remainder under a minute, such as 3605 s, gives "1:00:05".
                    if(hour > 0){
                        timeStr = hour + ":";
                        long hourLeft = time%3600;
                        if(hourLeft>=60){
                            long minh = hourLeft/60;
                            long sec = hourLeft%60;
                            timeStr += ((minh > 9)?minh:("0"+minh)) + ":" + ((sec > 9)?sec:("0"+sec));
                        }else{
                            timeStr += "00:" + ((hourLeft>9)?hourLeft:("0"+hourLeft));
                        }
                    }else{
                        // Without hours the label is MM:SS: 75 s gives "01:15" and 7 s gives
                        // "00:07".
                        if(min > 0){
                            long second = time%60;
                            timeStr += ((min>9)?min: ("0" + min)) + ":" + ((second>9)?second: ("0" + second));
                        }else{
                            timeStr += "00:" + ((time>9)?time:("0"+time));
                        }
                    }
                    entity.setFileTime(timeStr);
                }
                temp.add(entity);
            }
        }
        // Sorting and then reversing orders the keys by descending string comparison, so the
        // largest key is shown first.
        Collections.sort(datelist);
        Collections.reverse(datelist);
        // Creates one row per key, in that order, holding that key's files.
        for(int i= 0; i <datelist.size(); i++){
            String key = datelist.get(i);

            ArrayList<BitmapEntity> te = map.get(key);
            PhotoListViewEntity le = new PhotoListViewEntity();
            le.setDate(key);
            le.setGridviewdatas(te);
            listViewdatas.add(le);
        }

    }

    /**
     * Called on the UI thread for each progress step, so every new thumbnail shows as soon as it
     * is ready.
     */
    private void addImage() {
        adapter.notifyDataSetChanged();
    }

    /**
     * onPreExecute and onProgressUpdate run on the UI thread and doInBackground runs on a worker
     * thread. The bitmaps are set on the same BitmapEntity objects the adapter displays.
     */
    class AsyncLoadedImage extends AsyncTask<Object, Object, Object> {
        /**
         * Each group's files, copied on the UI thread as the task starts: a delete or a refresh
         * changes listViewdatas and its groups there while the thumbnails load.
         */
        private ArrayList<ArrayList<BitmapEntity>> groups = new ArrayList<ArrayList<BitmapEntity>>();

        /**
         * The copies are shallow: the lists are new, but they hold the same entities, so bitmaps
         * set later still reach the rows on screen.
         */
        @Override
        protected void onPreExecute() {
            for(int i = 0 ; i < listViewdatas.size() ; i++){
                groups.add(new ArrayList<BitmapEntity>(listViewdatas.get(i).getGridviewdatas()));
            }
        }

        @Override
        protected void onPostExecute(Object result) {
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Walks every group in order. Each file gets a thumbnail imageWeight pixels square,
            // and publishProgress follows every file rather than every group.
            for(int i = 0 ; i < groups.size() ; i++){
                ArrayList<BitmapEntity> bii = groups.get(i);
                for(int j = 0 ; j < bii.size() ; j++){
                    BitmapEntity be = bii.get(j);
                    String path = be.getFilePath();
                    // Videos take a MICRO_KIND frame thumbnail; every other file is decoded as an
                    // image thumbnail.
                    if (DataUtil.isVideoFile(path)) {
                        Log.i("AsyncLoadedImage", path);
                        Bitmap bms = BitmapUtil.getVideoThumbnail(path, imageWeight, imageWeight, MediaStore.Images.Thumbnails.MICRO_KIND);
                        be.setBitmap(bms);
                        this.publishProgress();
                    } else {
                        Bitmap bms =  BitmapUtil.getImageThumbnail(path, imageWeight, imageWeight);
                        be.setBitmap(bms);
                        this.publishProgress();
                    }
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... value) {
            addImage();
        }

    }

    /**
     * 编辑按钮的监听方法
     *
     */
    class editListener implements OnClickListener{
        /**
         * Shows the bottom menu, marks every row and every item for edit mode, and then tells the
         * adapter. The right title button becomes cancel and the left one becomes select-all.
         */
        public void onClick(View arg0) {
            downMenu.setVisibility(View.VISIBLE);
            int i;
            for(i = 0; i < listViewdatas.size(); i++){
                listViewdatas.get(i).setSetFlag(true);
            }
            adapter.notifyDataSetChanged();
            for(i = 0; i < listViewdatas.size(); i++){
                PhotoListViewEntity en = listViewdatas.get(i);
                ArrayList<BitmapEntity> enl = en.getGridviewdatas();
                for(int j = 0; j < enl.size(); j++){
                    BitmapEntity be = enl.get(j);
                    be.setSelectFlag(true);
                }
            }
            adapter.setEdit();
            //设置上排按钮
            titleView.setBtnRight(R.string.fragment2_title_right2);
            titleView.setBtnLeft(R.string.fragment2_title_selectAll);
            titleView.setBtnRightOnclickListener(new cancerListener());
            titleView.setBtnLeftOnclickListener(new selectAllListener());
        }
    }

    /**
     * 取消按钮的监听方法
     *
     */
    class cancerListener implements OnClickListener{

        /**
         * Undoes edit mode by hiding the menu and clearing the edit and selection flags on every
         * item. It also empties deleteFileList and posts what==1, so the counter drops to zero.
         */
        public void onClick(View arg0) {
            downMenu.setVisibility(View.GONE);
            int i;
            for(i = 0; i < listViewdatas.size(); i++){
                listViewdatas.get(i).setSetFlag(false);
            }
            adapter.notifyDataSetChanged();
            for(i = 0; i < listViewdatas.size(); i++){
                PhotoListViewEntity en = listViewdatas.get(i);
                ArrayList<BitmapEntity> enl = en.getGridviewdatas();
                for(int j = 0; j < enl.size(); j++){
                    BitmapEntity be = enl.get(j);
                    be.setSelect(false);
                    be.setSelectFlag(false);
                }
            }
            adapter.setCancer();
            //恢复上排按钮
            titleView.setBtnRight(R.string.fragment2_title_right1);
            titleView.setBtnLeft(R.string.empty);
            titleView.setBtnRightOnclickListener(new editListener());
            titleView.setBtnLeftOnclickListener(null);
            //清空删除列表
            deleteFileList.clear();
            fragmentHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 全选的监听方法
     *
     */
    class selectAllListener implements OnClickListener{
        /**
         * Flips the left button to select-none. It marks every item and adds each file name to
         * deleteFileList; the contains check keeps each name in the list only once.
         */
        public void onClick(View arg0) {
            titleView.setBtnLeft(R.string.fragment2_title_selectNo);
            titleView.setBtnLeftOnclickListener(new selectNoListener());
            for(int i = 0; i < listViewdatas.size(); i++){
                PhotoListViewEntity en = listViewdatas.get(i);
                ArrayList<BitmapEntity> enl = en.getGridviewdatas();
                for(int j = 0; j < enl.size(); j++){
                    BitmapEntity be = enl.get(j);
                    be.setSelect(true);
                    if(!deleteFileList.contains(be.getFileName())){
                        deleteFileList.add(be.getFileName());
                    }
                }
            }
            adapter.selectAll();
            fragmentHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 全不选的监听方法
     *
     */
    class selectNoListener implements OnClickListener{
        /**
         * Flips the left button back to select-all, clears every item's selection and empties the
         * list. Items keep their edit flag, so the screen stays in edit mode.
         */
        public void onClick(View arg0) {
            titleView.setBtnLeft(R.string.fragment2_title_selectAll);
            titleView.setBtnLeftOnclickListener(new selectAllListener());
            for(int i = 0; i < listViewdatas.size(); i++){
                PhotoListViewEntity en = listViewdatas.get(i);
                ArrayList<BitmapEntity> enl = en.getGridviewdatas();
                for(int j = 0; j < enl.size(); j++){
                    BitmapEntity bei = enl.get(j);
                    bei.setSelect(false);
                }
            }
            adapter.selectNo();
            //清空删除列表
            deleteFileList.clear();
            fragmentHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Created in onCreateView with the no-argument constructor, so it runs on the looper of the
     * thread that creates the view. Only what==1 is handled, and other codes are ignored.
     */
    class LocalFileHandler extends Handler {

        public LocalFileHandler() {
        }

        public LocalFileHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    downloadselectnumber.setText(selectStr + deleteFileList.size());
                    break;
            }
        }
    }

    /**
     * 删除的监听方法
     *
     */

    class deleteListener implements OnClickListener{
        /**
         * With nothing selected it only shows a toast; otherwise it asks for confirmation before
         * deleting.
         */
        public void onClick(View arg0) {
            if(deleteFileList.size() == 0){
                Toast.makeText(context,context.getResources().getString(R.string.Toast_selectfile_empty), Toast.LENGTH_SHORT).show();
            }else{
                View dview = LayoutInflater.from(context).inflate(R.layout.notice_dialog, null);
                TextView t1 = (TextView)dview.findViewById(R.id.dialog_title1);
                t1.setText(context.getResources().getString(R.string.notice_delete_confirm));

                new AlertDialog.Builder(context)
                        .setTitle(null)
                        .setView(dview)
                        .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // A file's database row, matched on "localname", is removed only when
                            // its file was deleted. deleteUpdate then removes every selected name
                            // from the list, including any whose delete returned false.
                            public void onClick(DialogInterface dialog, int which) {
                                String rootPath = Configure.LOCAL_DATA_PATH;
                                TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
                                for(int i = 0; i < deleteFileList.size(); i++){
                                    Log.i("info", rootPath+deleteFileList.get(i));
                                    File f = new File(rootPath+deleteFileList.get(i));
                                    boolean flag = f.delete();
                                    if(flag){
                                        util.delete("localname", deleteFileList.get(i));
                                    }
                                }
                                deleteUpdate();
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.cancer),null)
                        .show();
            }
        }
    }

    /**
     * 分享的监听方法
     *
     */

    class shareListener implements OnClickListener{

        /**
         * Sharing needs at least one selection, and every selected name must end with the same
         * suffix.
         */
        public void onClick(View view) {
            if(deleteFileList.size() != 0) {
                String firstFile = deleteFileList.get(0);
                // The type runs from the first dot to the end, so "a.b.jpg" gives ".b.jpg". Every
                // selected name needs a dot here.
                String fileType = firstFile.substring(firstFile.indexOf("."), firstFile.length());
                Log.i("Album", "Share FileType:" + fileType);
                int index;
                for(index = 0; index < deleteFileList.size(); index++) {
                    // endsWith is case-sensitive, so ".jpg" and ".JPG" count as different types
                    // and stop the share.
                    if(!deleteFileList.get(index).endsWith(fileType)){
                        Toast.makeText(context, context.getResources().getString(R.string.Toast_share_towFile), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The video check ignores case, and only a single video may be shared at a time.
                if (fileType.toLowerCase().endsWith("avi") || fileType.toLowerCase().endsWith("mov")) {
                    if(deleteFileList.size()>1){
                        Toast.makeText(context, context.getResources().getString(R.string.Toast_share_videotoomuch), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    String rootPath = Configure.LOCAL_DATA_PATH;
                    for (index = 0; index < deleteFileList.size(); index++) {
                        File file = new File(rootPath + deleteFileList.get(index));
                        Uri u = Uri.fromFile(file);
                        uris.add(u);
                    }
                    boolean multiple = uris.size() > 1;
                    Intent intent = new Intent(multiple?
                            Intent.ACTION_SEND_MULTIPLE:Intent.ACTION_SEND);

                    if (multiple) {
                        intent.setType("*/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    } else {
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    }

                    // The chooser lets the user pick the target app for the file URI.
                    startActivity(Intent.createChooser(intent, "Share To"));
                }else{
                    if(deleteFileList.size() == 1){
                        Uri imageUri = Uri.fromFile(new File(Configure.LOCAL_DATA_PATH+ deleteFileList.get(0)));
                        Log.d("share", "uri:" + imageUri);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, "Share To"));
                    }else{
                        ArrayList<Uri> uriList = new ArrayList<Uri>();
                        String path = Configure.LOCAL_DATA_PATH;
                        for(int i = 0; i < deleteFileList.size(); i++){
                            uriList.add(Uri.fromFile(new File(path + deleteFileList.get(i))));
                        }

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, "Share To"));
                    }
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.Toast_selectfile_share), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes deleted items through iterators, since removing from the lists inside a for-each
     * loop would throw ConcurrentModificationException. Emptied groups are then dropped, so no
     * date row remains without files.
     */
    public void deleteUpdate(){

        for(int i = 0 ; i< listViewdatas.size(); i++){
            PhotoListViewEntity en = listViewdatas.get(i);
            ArrayList<BitmapEntity> enl = en.getGridviewdatas();
            for(Iterator<BitmapEntity> it = enl.iterator();it.hasNext();){
                BitmapEntity s = it.next();
                String name = s.getFileName();
                if(deleteFileList.contains(name)){
                    it.remove();
                }
            }
        }
        for(Iterator<PhotoListViewEntity> it = listViewdatas.iterator();it.hasNext();){
            PhotoListViewEntity en = it.next();
            int i = en.getGridviewdatas().size();
            if(i == 0){
                it.remove();
            }
        }

        // Cleared only after both passes, since the removal pass reads it to match names.
        deleteFileList.clear();
        // A new adapter is built over the trimmed rows rather than notifying the old one. The
        // what==1 message then resets the counter to zero.
        adapter = new PhotoListViewAdapter(context, listViewdatas, 1, inflaterd, fragmentHandler);
        listview.setAdapter(adapter);
        fragmentHandler.sendEmptyMessage(1);

        Toast.makeText(context, context.getResources().getString(R.string.Toast_delete_succ), Toast.LENGTH_SHORT).show();
    }
}
