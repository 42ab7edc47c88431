/*
 * Builds a post composer that gathers text, an optional link card, a location and either pictures
 * or a video, then queues the post locally for background upload. onCreate reads the optional
 * prefilled text before initView uses it, and initData then attaches a PictureGridView chosen by
 * the send_type extra. Results from the location picker (119), image selection (311), contact
 * choice (3) and video pick (201) update fields that sendDo later reads. sendDo writes a
 * sending-state row through saveWebo, stores a WaitSendData record, attaches files to the record
 * read back by findTop and starts AttachService with it.
 */
package com.fennenor.ss.modules.setting.workcenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.locate.LocationActivity;
import com.fennenor.ss.component.view.picture.HeadAdapter;
import com.fennenor.ss.component.view.picture.PictureGridView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.data.net.wq.webo.params.WeboParams;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WcAddActivity extends SharedDetailTitleActivity {
    private WcAddActivity ctx;
    private EditText editText;
    private LinearLayout llPicture;
    private TextView tvLocation;
    private TextView tvVisible;
    private PictureGridView pictrueView;
    /**
     * Label shown in tvLocation after a location result; it starts as the default placeholder text
     * and is replaced only when the result carries an address string or name.
     */
    private String addrName = "所在位置";
    private GridView gvAt;
    private HeadAdapter headAdapter;
    private List<SelData> contacts;
    /**
     * Not changed in the shown code; sendDo sends visibleInt + 1 as isPub, so the value 0 is sent
     * as "1".
     */
    int visibleInt = 0;
    private WeboParams params;
    /**
     * Last location returned by the picker, or null for no location; sendDo copies it into the
     * request and the location row passes its coordinates back to the picker.
     */
    private MyLocData transferData;
    public static final int VideoPathCount = 3;
    /**
     * Prefilled text from the msg_add_webo extra, written into the editor by initView.
     */
    private String fromMsg;
    /**
     * JSON text of a LinksData taken from the extras; when it is non-empty the screen shows a link
     * card instead of the picture area, and sendDo attaches this raw string to the request.
     */
    String links;
    ImageView linksIcon;
    TextView linksTitle;
    RelativeLayout linksCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.view_wc_send);
        // fromMsg has to be read before initView, because initView copies it into the editor.
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().get("msg_add_webo") != null) {
                fromMsg = getIntent().getExtras().getString("msg_add_webo");
            }
        }
        initView();
        initData();
    }

    public void initView() {
        sharedTitleView.initTopBanner("发表", "发送");
        editText = (EditText) findViewById(R.id.editText);
        llPicture = (LinearLayout) findViewById(R.id.llPicture);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvVisible = (TextView) findViewById(R.id.tvVisible);
        tvVisible.setVisibility(View.VISIBLE);
        gvAt = (GridView) findViewById(R.id.gvAt);
        headAdapter = new HeadAdapter(this);
        gvAt.setAdapter(headAdapter);
        gvAt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
            }
        });

        // Routes taps on these rows to this activity's onClick.
        ViewUtils.bindClickListenerOnViews(this, this, R.id.llPicture, R.id.llPosition, R.id.llVisible, R.id.llAt);

        linksIcon = (ImageView) findViewById(R.id.linksIcon);
        linksTitle = (TextView) findViewById(R.id.linksTitle);
        linksCell = (RelativeLayout) findViewById(R.id.linksCell);
        Bundle b = getIntent().getExtras();
        if(b != null){
            links = b.getString("LinksData");
        }
        // Link mode: the JSON is parsed only to fill the card, while the unparsed string is what
        // gets sent.
        if(StrUtil.notEmptyOrNull(links)){
            LinksData data = JSON.parseObject(links, LinksData.class);
            if(data != null){
                if(StrUtil.notEmptyOrNull(data.getTitle())){
                    linksTitle.setVisibility(View.VISIBLE);
                    linksTitle.setText(data.getTitle());
                }
                else{
                    linksTitle.setVisibility(View.VISIBLE);
                }
                
                String imageUrl = data.getImage();
                String realImageUrl = data.getRimage();
                // Icon priority is the thumbnail image, then the real image, then the bundled link
                // banner, which is wrapped in Universal Image Loader's drawable scheme so the same
                // loader can display it.
                if (StrUtil.notEmptyOrNull(imageUrl)) {
                    getBitmapUtil().load(linksIcon, imageUrl, EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else if (StrUtil.notEmptyOrNull(realImageUrl)) {
                    getBitmapUtil().load(linksIcon, realImageUrl, EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else {
                    getBitmapUtil().load(linksIcon, ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.link_banner+""), null);
                }
                if(StrUtil.notEmptyOrNull(data.getUrl())){
                    // A final copy is needed so the anonymous listener can capture the parsed
                    // data.
                    final LinksData finalLinksData = data;
                    linksCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ctx, WebViewActivity.class);
                            intent.putExtra("WebViewData", new WebViewData("商商", finalLinksData.getUrl()));
                            ctx.startActivity(intent);
                        }
                    });
                }
            }
            // The link card and the picture area are mutually exclusive, so a link post cannot
            // also carry pictures.
            linksCell.setVisibility(View.VISIBLE);
            llPicture.setVisibility(View.GONE);
        }
        else{
            linksCell.setVisibility(View.GONE);
            llPicture.setVisibility(View.VISIBLE);
        }
        if(StrUtil.notEmptyOrNull(fromMsg)) {
            editText.setText(fromMsg);
            // Places the cursor after the prefilled text.
            editText.setSelection(fromMsg.length());
        }
    }

    /**
     * Returns false for null or empty paths; a path containing "=" counts as an image only when it
     * starts with the PICTURE attach type value followed by "=", and any path without "=" counts
     * as an image, so a plain file path such as "/sdcard/a.jpg" gives true.
     */
    public static boolean isImagePath(String path) {
        boolean bImg = false;
        if (StrUtil.isEmptyOrNull(path))
            return bImg;
        if (path.contains("=")) {
            if (path.startsWith(EnumData.AttachType.PICTURE.value() + "="))
                bImg = true;
        } else {
            bImg = true;
        }
        return bImg;
    }

    @Override
    public void onClick(View v) {
        // The title's left button and the hardware back key both go through backDo.
        if (v == sharedTitleView.getButtonLeft()) {
            backDo();
        } else if (v.getId() == R.id.topbanner_button_string_right) {
            sendDo();
        } else if (v.getId() == R.id.llPosition) {
            Class<LocationActivity> cls = LocationActivity.class;
            // With stored coordinates the picker reopens at the earlier point and address;
            // otherwise it opens with no preset. Both use request code 119, which onActivityResult
            // matches.
            if (transferData != null && transferData.getLatitude() != null
                    && transferData.getLongitude() != null) {
                MyLocData data = new MyLocData(transferData.getLatitude(),
                        transferData.getLongitude(), null, null, null, null,
                        null, null, null, transferData.getAddrStr(), null,
                        null, null, false);
                startToActivityForResult(cls, "位置信息", data,
                        119);
            } else {
                startToActivityForResult(cls, "位置信息", null, null,
                        119);
            }

        } else if (v.getId() == R.id.llAt) {
        }
    }

    @Override
    public void onBackPressed() {
        backDo();
    }

    /**
     * The shared at-data, selected images and selected source list are cleared before the dialog
     * appears, so the clearing takes effect whether or not the user confirms.
     */
    private void backDo() {
        SytevioApplication.getInstance().setmAtData(null);
        SytevioApplication.getInstance().getSelectedImgs()
                .clear();
        SytevioApplication.getInstance()
                .getSelectedSourceList().clear();
        Dialog mDialog = DialogUtil.initCommonDialog(WcAddActivity.this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only the positive button closes the screen; every button dismisses the
                    // dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }, "退出此次编辑?");
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so cancelling a picker keeps the previous
        // location, pictures or contacts.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 119:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        MyLocData mData = (MyLocData) bundle
                                .getSerializable("key_loc_data");
                        if (mData != null) {
                            transferData = mData;
                            if (StrUtil.notEmptyOrNull(mData.getAddrStr())
                                    || StrUtil.notEmptyOrNull(mData
                                    .getAddrName())) {
                                // The address name is preferred unless it is empty or equals the
                                // bracketed placeholder name, in which case the address string is
                                // used; if both are empty, addrName keeps its previous value.
                                if (StrUtil.isEmptyOrNull(mData.getAddrName())
                                        || mData.getAddrName().equals("[位置]")) {
                                    addrName = mData.getAddrStr();
                                } else {
                                    addrName = mData.getAddrName();
                                }
                            }
                            if (tvLocation != null) {
                                tvLocation.setText("  " + addrName);
                            }
                        } else {
                            // A result without location data clears the stored location and resets
                            // the label.
                            transferData = null;
                            tvLocation.setText("  所在位置");
                        }
                    } else {
                        transferData = null;
                        tvLocation.setText("  所在位置");
                    }
                    break;
                case 311:
                    // The grid's paths are replaced, not appended, from the shared selected-images
                    // list; nothing happens when no grid was created, as when send_type is neither
                    // 1 nor 2.
                    if (pictrueView != null) {
                        pictrueView.getAddedPaths().clear();
                        ArrayList<String> selectImgStrs = SytevioApplication.getInstance()
                                .getSelectedImgs();
                        for (int i = 0; i < selectImgStrs.size(); i++) {
                            pictrueView.getAddedPaths().add(selectImgStrs.get(i));
                        }
                        pictrueView.refresh();
                    }
                    break;
                case 3://选择联系集合
                    // The chosen contacts are read through ContactUtil and shown in the head grid.
                    contacts = ContactUtil
                            .chooseManResultArr(null, null);
                    headAdapter.setItems(contacts);
                    break;
                case 201:
                    // A video pick is handed to SelectMediaUtils, which updates the grid.
                    SelectMediaUtils.addVideoResult(ctx, data, pictrueView);
                    break;
                default:
                    break;
            }

        }
    }

    private void initData() {
        if(getIntent().getExtras() != null){
            // A missing send_type makes getInt return 0, so no grid is created; 1 builds a picture
            // grid and 2 a video grid.
            int type = getIntent().getExtras().getInt("send_type");
            if (type == 1) {
                pictrueView = new PictureGridView(ctx);
                ArrayList<String> selectImgStrs = SytevioApplication.getInstance().getSelectedImgs();

                for (int i = 0; i < selectImgStrs.size(); i++) {
                    String tmpStr = selectImgStrs.get(i);
                    // Empty entries and duplicate paths from the shared list are skipped.
                    if (StrUtil.notEmptyOrNull(tmpStr) && !pictrueView.getAddedPaths().contains(tmpStr)) {
                        pictrueView.getAddedPaths().add(tmpStr);
                    }
                }
                pictrueView.refresh();
                // The shared list is emptied after copying, so a later 311 result depends on the
                // selector filling it again.
                SytevioApplication.getInstance().getSelectedImgs().clear();
            } else if (type == 2) {
                pictrueView = new PictureGridView(ctx, 1) {
                    @Override
                    public void addPicture() {
                        // Tapping add on the video grid opens the video picker, and only while the
                        // adapter still allows another item.
                        if (pictrueView.getAdapter().canAdd()) {
                            SelectMediaUtils.addVideo(ctx, pictrueView);
                        }
                    }
                };

                // The launching intent itself carries the first video result and is processed the
                // same way as a 201 result.
                SelectMediaUtils.addVideoResult(ctx, getIntent(), pictrueView);
            }
            if (pictrueView != null) {
                llPicture.addView(pictrueView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void sendDo() {
        this.params = new WeboParams(Integer.valueOf(EnumData.RequestType.WEBO_ADD.order()));
        String content = editText.getText().toString();
        params.setContent(content);
        if (StrUtil.notEmptyOrNull(links)) {
            params.setLink(links);
        }
        // isPub is visibleInt + 1 sent as text.
        params.setIsPub((visibleInt + 1) + "");
        if (transferData != null)
            params.setLocateData(transferData.getAddrStr(),
                    transferData.getProvinc(), transferData.getCity(),
                    transferData.getDistrict(), transferData.getStreet(),
                    transferData.getStrNum(), transferData.getLatitude(),
                    transferData.getLongitude(), transferData.getAddrName());
        // Sending is refused only when the text is empty and a grid exists with no paths; with no
        // grid, empty text is not refused here.
        if (StrUtil.isEmptyOrNull(content) && (pictrueView != null && !StrUtil.listNotNull(pictrueView.getAddedPaths())))
            L.toastShort("请输入要分享的内容~");
        else {
            // The local row is written first so its id can be stored on the queued record.
            int tmpSaveId = saveWebo(this.params);
            final int saveId = tmpSaveId;

            // Posted after saveWebo has written the sending-state row.
            EventBus.getDefault().post(
                    new RefreshEvent(EnumDataTwo.RefreshEnum.WEBO_ADD
                            .getValue()));  // 刷新列表

            WaitSendData waitSendData = new WaitSendData(params.getItype(), params.getContent(), TimeUtils.getLongTime(),
                    params.toString(), null);
            waitSendData.setSaveId(saveId);// 保存sqlite ID
            // The record passed to saveSendFile and to AttachService is the one read back by
            // findTop, not the waitSendData object built here; findTop may return null, and the
            // service is started either way.
            getDbUtil().save(waitSendData, false);
            WaitSendData top = getDbUtil().findTop(WaitSendData.class);
            if (pictrueView != null && StrUtil.listNotNull(pictrueView.getAddedPaths()) && top != null) {
                SelectMediaUtils.saveSendFile(top,
                        pictrueView, ctx);
            }
            Intent in = new Intent(ctx, AttachService.class);
            in.putExtra("key_attach_op", top);
            ctx.startService(in);

            SytevioApplication.getInstance().getSelectedImgs().clear();
            finish();
        }
    }

    /**
     * Returns 0 without saving when ctx is null. Otherwise the id is 1000000 plus the largest
     * msgId in webo_list (1 when the table is empty); "msgId+0" makes SQLite compare the text
     * column as numbers. Example: empty table gives 1000001; after that row is stored, the next id
     * is 1000000 + 1000001 = 2000001.
     */
    private int saveWebo(WeboParams params) {
        int msgId = 0;
        if (ctx == null)
            return msgId;

        // 从本地获取当前的新的ID
        StringBuffer sb = new StringBuffer();
        sb.append("select  ifnull(max(msgId+0),1) as max_id from "
                + "webo_list");
        msgId = 1000000 + getDbUtil().findDbModelBySQL(sb.toString()).getInt("max_id");

        // 首先在本地保存一条数据库数据
        WeBoData sendProgress = new WeBoData();
        WeboParams tmpParams = params;
        sendProgress.setMsgId(msgId + "");
        sendProgress.setSendStatus(EnumData.MsgSendStatusEnum.SENDING.value());
        // The grid's paths are turned into attachment objects and stored on the row as their
        // toString text.
        if (pictrueView != null) {
            ArrayList<AttachmentData> attachmentDatas = SelectMediaUtils
                    .picpathToAttach(pictrueView, ctx);
            sendProgress.setFiles(attachmentDatas.toString());
        }
        sendProgress.setMid(tmpParams.getMid());
        sendProgress.setgCoId(tmpParams.getmCoId());
        sendProgress.setContent(tmpParams.getContent());
        sendProgress.setLocData(tmpParams.getPointx(), tmpParams.getPointy(),
                tmpParams.getAddr(), tmpParams.getAdName());
        sendProgress.setPx(tmpParams.getPointx());
        sendProgress.setPy(tmpParams.getPointy());
        sendProgress.setAddr(tmpParams.getAddr());
        // Creation time is stored as epoch milliseconds in text form.
        sendProgress.setGmtCreate(System.currentTimeMillis() + "");
        getDbUtil().save(sendProgress);

        return msgId;
    }
}
