/*
 * Shows a paged list of folders and files, either personal ("my") or organisation-wide, fetched
 * from the server one folder level at a time. Each FileActivity instance shows one folder; tapping
 * a folder starts a new instance with that folder as its parent id. The same screen runs in three
 * modes: browsing, choosing a file for another screen, and forwarding shared transfer data into a
 * folder. Uploads are written as queued records in the local database and handed to AttachService.
 * Progress comes back by broadcast, and completion comes back as an EventBus RefreshEvent.
 * Cross-screen state lives in SytevioApplication: transData, the docData being chosen, and the
 * mFileClose flag, which makes each open instance close in turn on resume.
 */
package com.fennenor.ss.modules.work.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.receiver.AttachMsgReceiver;
import com.fennenor.ss.component.utils.AttachUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.PercentData;
import com.fennenor.ss.data.TransData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.attach.MediaData;
import com.fennenor.ss.data.net.assist.fileupload.UpAttachData;
import com.fennenor.ss.data.net.assist.fileupload.UpAttachParams;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.file.DocData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.modules.assist.video.VideoPlayActivity;
import com.fennenor.ss.modules.wq.OpenFileActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.dialog.SharedCommonDialog;
import com.sytevio.utils.dialog.quickaction.ActionItem;
import com.sytevio.utils.dialog.quickaction.OnActionItemClickListener;
import com.sytevio.utils.dialog.quickaction.QuickAction;
import com.sytevio.utils.exception.CheckedExceptionHandler;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileActivity extends SharedDetailTitleActivity {

    /**
     * Intent extra key; when true, tapping a file in choose mode does nothing, so only folders can
     * be entered.
     */
    public static final String ONLY_CHOOSE_FOLDER_KEY = "OnlyChooseFolder";
    /**
     * Static list of the parent FileActivity instances opened while forwarding transData;
     * afterUpFile finishes them all and clears the list so the whole folder chain closes at once.
     */
    protected static ArrayList<FileActivity> references = new ArrayList<FileActivity>();
    private DocAdapter adapter;
    private PullToRefreshListView plAttach;
    private ListView lvAttach;
    private FileActivity ctx;
    private List<DocData> datas = null;
    private boolean bAdmin = false;
    private boolean bMy = false;
    private boolean bInFold = false;// 是否在目录中
    private String title[] = {"我的文件", "组织文件"};
    /**
     * Page number sent to the server; 1 means the list is replaced, and higher pages are appended
     * by getList.
     */
    private int pageIndex = 1;
    /**
     * Index into datas of the row last tapped or long-pressed, after the list's header rows are
     * subtracted; reName reads it later.
     */
    private int curPosition = -1;

    /**
     * Passed as the first argument of every UpAttachData this screen creates; no code here changes
     * it from 0.
     */
    private int bId = 0;
    private Dialog longDialog, othDialog;// 长按菜单、添加菜单
    private int type = EnumData.DocumentType.COMPANY.value(); // 默认是组织文件
    public boolean bChooseMode = false;// 是否是选择模式
    public boolean bTransFile = false;// 是否转发文件
    String keyword = "";
    private ImageView ivDel;
    private DocData docData;
    /**
     * Server id of the folder being shown; it stays null at the top level and is sent as parent id
     * in queries, folder creation and uploads.
     */
    private String fold_id;
    /**
     * Request orders for the upload and the file-add step, set again at the start of each upload
     * method.
     */
    private int itype_up_file;
    private int itype_up_file_add;

    /**
     * 仅仅选择文件夹
     */
    private boolean mOnlyChooseFolder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must match the unregister in onDestroy; onEvent receives upload-success
        // refreshes through it.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_attach);
        setbReceivePushNotification(true);

        imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // An outer transfer (a file handed in from outside the app) asks at once whether to upload
        // it here; both answers end in afterUpFile, which closes this screen and clears transData.
        if (SytevioApplication.transData != null && SytevioApplication.transData.isOuter()) {
            GlobalUtil.sendFileConfirm(FileActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (SytevioApplication.transData.isOuter()) {
                                uploadLocalFile(SytevioApplication.transData.getMediaData().getPath());
                            } else {
                                L.e("文件内部转发");
                            }
                            afterUpFile();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            afterUpFile();
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
            // Forcing the personal list here only lasts if no extras arrive, because the extras
            // block below reads type again.
            type = EnumData.DocumentType.MY.value();
        }

        SytevioApplication.getInstance().setmFileClose(false);// 将打开标志设为FALSE
        ctx = this;
        if (getIntent().getExtras() != null) {
            // Defaults to the personal list when the extra is absent, although the field itself
            // starts as company.
            type = getIntent().getExtras().getInt("type", EnumData.DocumentType.MY.value());
            if (type == EnumData.DocumentType.MY.value()) {
                bMy = true;
            } else {
                bMy = false;
            }
            if (SytevioApplication.transData != null) {
                bTransFile = true;
                bChooseMode = false;
            } else {
                bChooseMode = true;
                bTransFile = false;
            }

            // The explicit extra overrides the choose mode derived just above, so only bTransFile
            // keeps the transData-based value.
            bChooseMode = getIntent().getExtras().getBoolean("bChooseMode", true);
            // 只选择文件夹
            mOnlyChooseFolder = getIntent().getExtras().getBoolean(ONLY_CHOOSE_FOLDER_KEY, false);

        } else {
            bChooseMode = false;
        }

        // A non-null dataParam means this instance was opened on a subfolder; its choose mode and
        // folder id take over.
        docData = (DocData) dataParam;
        if (docData != null) {
            bChooseMode = docData.isChooseMode();
            fold_id = docData.getDocId();
            bMy = docData.isbMy();
            bInFold = true;
        } else {
            bInFold = false;
        }
        // bMy is finally derived from type alone, so the value taken from docData above is
        // replaced.
        if (type == EnumData.DocumentType.MY.value()) {
            bMy = true;
        } else {
            bMy = false;
        }

        // The order matters: initView needs bInFold to decide on the search bar, and initData
        // needs the adapter that initAttachData installs.
        initTitle();
        initView();
        initListView();
        initData();
        ctx = this;
    }

    // 改变顶部样式
    private void initTitle() {
        // Admins of the current company may manage organisation files; everyone may manage their
        // own.
        bAdmin = XUtil.judgeCanAdmin(SytevioApplication.getgMCoId());
        // 在目录中
        if (bInFold) {
            sharedTitleView.initTopBanner(docData.getDocName());
            sharedTitleView.getIvTitleIcon().setVisibility(View.GONE);
        } else {
            if (bMy) {
                sharedTitleView.initTopBanner(title[0]);
            } else {
                sharedTitleView.initTopBanner(title[1]);
            }
        }
        sharedTitleView.getButtonRight2().setImageResource(R.drawable.file_updown);
        sharedTitleView.getButtonRight2().setVisibility(View.VISIBLE);

        if (bAdmin || bMy) {
            sharedTitleView.getButtonRight().setVisibility(View.VISIBLE);
        } else {
            sharedTitleView.getButtonRight().setVisibility(View.GONE);
        }
        // Choose mode hides the add and transfer-list buttons, so nothing can be created while
        // picking.
        if (bChooseMode) {
            sharedTitleView.getButtonRight().setVisibility(View.GONE);
            sharedTitleView.getButtonRight2().setVisibility(View.GONE);
        }

        // Forward mode replaces both icons with a text confirm button, which onClick handles as
        // "forward to this folder".
        if (bTransFile) {
            sharedTitleView.getButtonRight().setVisibility(View.GONE);
            sharedTitleView.getButtonRight2().setVisibility(View.GONE);
            if (bMy) {
                sharedTitleView.initTopBanner("我的文件", "确定");
            } else {
                sharedTitleView.initTopBanner("组织文件", "确定");
            }
        }
    }

    private void showPopList(View v) {
        // Switching between personal and organisation lists is allowed only at the top level of a
        // browsing session.
        if (!bChooseMode && !bInFold) {// 在选择模式没有切换
            ActionItem coAction = new ActionItem(2, title[1]);
            ActionItem myAction = new ActionItem(1, title[0]);
            if (bMy) {
                myAction.setSelected(true);
            } else {
                coAction.setSelected(true);
            }

            QuickAction quickAction = new QuickAction(ctx, 1, 4);
            quickAction.addActionItem(myAction);
            quickAction.addActionItem(coAction);

            // Action id 1 selects the personal list and always shows the add button; id 2 shows it
            // only for admins. Either choice reloads page 1 with the same keyword.
            quickAction.setOnActionItemClickListener(new OnActionItemClickListener(null) {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    switch (actionId) {
                        case 1:
                            bMy = true;
                            sharedTitleView.initTopBanner(title[0]);
                            sharedTitleView.getButtonRight().setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            bMy = false;
                            sharedTitleView.initTopBanner(title[1]);
                            if (bAdmin) {
                                sharedTitleView.getButtonRight().setVisibility(View.VISIBLE);
                            } else {
                                sharedTitleView.getButtonRight().setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                    refreshDo();
                }
            });

            quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            quickAction.show(v);
        }

    }

    /**
     * initAttachData must run first because getList's callback writes into the adapter it creates.
     */
    private void initData() {
        initAttachData();
        datas = new ArrayList<DocData>();
        getList();
    }

    private LinearLayout headerView;
    private EditText etInput;
    InputMethodManager imm;

    // 搜索
    private void initView() {
        // headerView is a layout above the list, not a ListView header, so it does not shift item
        // positions.
        plAttach = (PullToRefreshListView) findViewById(R.id.pl_attach);
        headerView = (LinearLayout) findViewById(R.id.headerView);

        lvAttach = plAttach.getRefreshableView();

        View convertView = LayoutInflater.from(ctx).inflate(R.layout.file_search_bar, null);
        etInput = (EditText) convertView.findViewById(R.id.etInput);
        ivDel = (ImageView) convertView.findViewById(R.id.ivDel);

        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Searching runs only on the keyboard's search action; returning false leaves the
                // IME's own handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchDo(etInput);
                    imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Clearing the search resets the keyword but keeps the current pageIndex, unlike
        // refreshDo.
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivDel.setVisibility(View.GONE);
                etInput.setText("");
                keyword = "";
                getList();
            }
        });

        etInput.addTextChangedListener(mTextWatcher);

        // The search bar is added only at the top level; inside a folder the empty header stays
        // visible.
        headerView.setVisibility(View.VISIBLE);// 如果在目录中就去掉搜索视图
        if (!bInFold) {
            headerView.addView(convertView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    XUtil.dip2px(55)));
        }

    }

    private void searchDo(EditText etInput) {
        String content = etInput.getText().toString().trim();
        // Blank or whitespace-only input keeps the previous keyword and just shows a hint.
        if (StrUtil.isEmptyOrNull(content)) {
            L.toastShort("请输入关键字~");
        } else {
            keyword = content;
            refreshDo();
        }
    }

    private void initListView() {
        plAttach.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshDo();
            }

        });

        plAttach.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // More pages are requested only while the last response was full; for example, if
                // page 1 returned 15 rows, page 2 is fetched, and if it returns 7 rows, loading
                // stops with 22 rows shown.
                if (plAttach.ismListLoadMore()) {
                    pageIndex++;
                    getList();
                }
            }

            @Override
            public void onLastItemFast() {

            }
        });

    }

    private void initAttachData() {
        plAttach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap positions include list header rows; with one header, position 3 maps to
                // datas index 2.
                curPosition = position - lvAttach.getHeaderViewsCount();
                DocData data = datas.get(curPosition);
                if (data.getDocType() == EnumData.DocType.FILE.value()) {
                    // Cached attachment record keyed by URL; it is only used below when a local
                    // copy already exists.
                    AttachmentData temp = getDbUtil().findById(data.getUrl(), AttachmentData.class);
                    if (bChooseMode) {
                        // 仅仅是选择文件夹
                        if (mOnlyChooseFolder) {
                            return;
                        }

                        // In choose mode, a file tap asks to confirm; confirming stores the
                        // DocData globally and closes this screen.
                        uploadConfirm(data, data.getDocName());
                    } else {
                        // Pictures and videos with a URL open in viewers; any other file goes to
                        // the attachment dialog, which is told whether a local copy exists.
                        if (data.getType() == EnumData.AttachType.PICTURE.value()
                                && StrUtil.notEmptyOrNull(data.getUrl())) {
                            XUtil.viewPicture(FileActivity.this, data.getUrl());
                        } else if (data.getType() == EnumData.AttachType.VIDEO.value()
                                && StrUtil.notEmptyOrNull(data.getUrl())) {
                            AttachmentData tmpData = new AttachmentData();
                            tmpData.setUrl(data.getUrl());
                            tmpData.setName(data.getDocName());
                            tmpData.setType(data.getType());
                            tmpData.setFileSize(data.getFileSize());
                            tmpData.setPathRoot(PathUtil.getFilePath());
                            startToActivity(VideoPlayActivity.class, tmpData);
                        } else {
                            String localPath = LnUtil.getLocalpath(data.getUrl(), data.getType());
                            if (StrUtil.notEmptyOrNull(localPath)) {
                                temp.setLoaclUrl(localPath);
                                AttachUtils.clickDialog(ctx, temp, true);
                            } else {
                                AttachmentData tmpData = new AttachmentData();
                                tmpData.setUrl(data.getUrl());
                                tmpData.setName(data.getDocName());
                                tmpData.setType(data.getType());
                                tmpData.setFileSize(data.getFileSize());
                                tmpData.setPathRoot(PathUtil.getFilePath());
                                AttachUtils.clickDialog(ctx, tmpData, false);
                            }

                        }
                    }
                } else if (data.getDocType() == EnumData.DocType.DOC.value()) {
                    // The folder is cloned through its string form so the flags set for the child
                    // screen do not change the row held by the adapter.
                    DocData tmpDoc = (DocData) DocData.fromString(DocData.class, data.toString());
                    tmpDoc.setbMy(bMy);
                    tmpDoc.setChooseMode(bChooseMode);
                    Intent intent = new Intent(ctx, FileActivity.class);
                    intent.putExtra("basedata", tmpDoc);
                    intent.putExtra(ONLY_CHOOSE_FOLDER_KEY, mOnlyChooseFolder);
                    intent.putExtra("type", bMy ? EnumData.DocumentType.MY.value() : EnumData.DocumentType.COMPANY.value());
                    // While forwarding, this instance is remembered so the final confirm can
                    // finish every screen in the chain.
                    if (SytevioApplication.transData != null) {
                        references.add(FileActivity.this);
                    }
                    startActivity(intent);
                }
            }
        });

        lvAttach.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-press menus exist only outside choose mode and only where the user may
                // manage the list; otherwise the event is not consumed.
                if (!bChooseMode && (bAdmin || bMy)) {
                    curPosition = position - lvAttach.getHeaderViewsCount();
                    final DocData tmp = datas.get(curPosition);

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            longDialog.dismiss();
                            switch ((Integer) v.getTag()) {
                                case 0:
                                    reNameDialog(tmp.getDocName(), tmp.getDocType());
                                    break;
                                case 1:
                                    delDialog(tmp.getDocType(), tmp.getDocId(), tmp.getDocName());
                                    break;
                                // Forwarding a file wraps it as inner TransData and opens
                                // OpenFileActivity, which then reads SytevioApplication.transData.
                                case 2: // 转发
                                    // 透传
                                    AttachmentData attachmentData = new AttachmentData(tmp.getId(), tmp.getDocName(),
                                            tmp.getType(), tmp.getFileSize(), tmp.getUrl());
                                    TransData transData = new TransData();
                                    transData.setOuter(false);
                                    transData.setInsideData(attachmentData);
                                    transData.setContentType(EnumData.MsgTypeEnum.FILE.value());

                                    SytevioApplication.transData = transData;
                                    Intent intent = new Intent(ctx, OpenFileActivity.class);
                                    ctx.startActivity(intent);
                                    break;
                            }
                        }
                    };
                    String[] options = {"重命名", "删除", "转发"};
                    // Folders get only rename and delete; the option tags 0 to 2 match the switch
                    // above by position.
                    if (tmp.getDocType() == EnumData.DocType.DOC.value()) {
                        options = new String[]{"重命名", "删除"};
                    }
                    longDialog = DialogUtil.initLongClickDialog(FileActivity.this,
                            null, options, onClickListener);
                    longDialog.show();
                    return true;
                } else {
                    return false;
                }
            }
        });

        adapter = new DocAdapter(this);
        lvAttach.setAdapter(adapter);
    }

    /**
     * The dialog wording depends on docType: "文件" for files, "目录" for folders. On confirm, the
     * delete request is sent and then the dialog is dismissed.
     */
    private void delDialog(final int docType, final String docId, String docName) {
        SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
        String title = "";
        if (docType == EnumData.DocType.FILE.value()) {
            title = "文件";
        } else if (docType == EnumData.DocType.DOC.value()) {
            title = "目录";
        }
        builder.setTitle("删除" + title);
        builder.setMessage("确定删除" + title + "“" + docName + "”吗?");
        builder.showBar(false);
        builder.setTitleAttr(true, null);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delDoc(docType, docId);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * On confirm, setting mFileClose makes each parent FileActivity call chooseFileBack in
     * onResume, so the chosen DocData travels up the folder chain.
     */
    private void uploadConfirm(final DocData docData, String fileName) {
        Dialog mDialog = DialogUtil.initCommonDialog(FileActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        SytevioApplication.getInstance().setDocData(docData);
                        SytevioApplication.getInstance().setmFileClose(true);
                        chooseFileBack();
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要上传文件'" + fileName + "'吗?");

        mDialog.show();
    }

    /**
     * Files are deleted by documentId and folders by classifyId; a successful delete reloads from
     * page 1.
     */
    private void delDoc(int docType, String docId) {
        ServiceParams params = null;
        if (docType == EnumData.DocType.FILE.value()) {
            params = new ServiceParams(EnumData.RequestType.FILE_DELETE.order());
            params.put("documentId", docId);
        } else if (docType == EnumData.DocType.DOC.value()) {
            params = new ServiceParams(EnumData.RequestType.FOLD_DELETE.order());
            params.put("classifyId", docId);
        }
        params.setHasCoId(true);
        UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    L.toastShort("删除成功!");
                    refreshDo();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The add menu's tags 0 to 3 start the file, picture and video pickers, or open the
        // new-folder dialog. The picker results return through onActivityResult.
        if (v == sharedTitleView.getButtonRight()) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    othDialog.dismiss();
                    switch ((Integer) v.getTag()) {
                        case 0:
                            SelectMediaUtils.addLocalFile(ctx);
                            break;
                        case 1:
                            SelectMediaUtils.addPicWithSource(ctx);
                            break;
                        case 2:
                            SelectMediaUtils.addVideo(ctx, 1);
                            break;
                        case 3:
                            newFoldDialog();
                            break;
                        default:
                            break;
                    }
                }
            };

            othDialog = DialogUtil.initLongClickDialog(FileActivity.this,
                    null, new String[]{"文件", "图片", "视频", "新建目录"}, onClickListener);
            othDialog.show();

        } else if (v == sharedTitleView.getButtonLeft()) {
            // The back button reports RESULT_OK without a FILE-PATH extra.
            setResult(RESULT_OK);
            finish();
        } else if (v == sharedTitleView.getTextViewTitle()) { // 点击文字依然切换
            showPopList(sharedTitleView.getTextViewTitle());
        } else if (v == sharedTitleView.getIvTitleIcon()) { // 点击图标切换
            showPopList(sharedTitleView.getTextViewTitle());
        } else if (v == sharedTitleView.getButtonRight2()) {
            Intent intent = new Intent(ctx, UpDownActivity.class);
            startActivity(intent);
        } else if (v == sharedTitleView.getButtonStringRight()) { // 转发模式

            // Forward confirm queues the upload first, then afterUpFile clears transData; the
            // order matters because upLoadTransFile reads transData.
            Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            upLoadTransFile();
                            afterUpFile();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            afterUpFile();
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            }, "确定转发到此处吗?");
            mDialog.show();

        }
    }

    /**
     * Finishes this screen and every remembered parent, marks non-attachment forwards to close the
     * other screens as well, clears the shared transData and finishes OpenFileActivity's instance.
     */
    private void afterUpFile() {
        finish();
        if (StrUtil.listNotNull(references)) {
            for (FileActivity ref : references) {
                ref.finish();
            }
            references.clear();
        }

        /*
         * 转发的内容不是附件时，设置退出标志
         */
        if (!(SytevioApplication.transData.getInsideData() instanceof AttachmentData)) {
            SytevioApplication.getInstance().setmFileClose(true);
        }

        SytevioApplication.transData = null;

        OpenFileActivity.getInstance().finish();

    }

    private void newFoldDialog() {

        SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.view_new_fold, null);
        final EditText etInput = (EditText) view.findViewById(R.id.etInput);
        builder.setTitle("新建目录");

        builder.showBar(false);
        builder.setTitleAttr(true, null);
        // An empty name shows a hint, but the dialog is dismissed in both cases.
        builder.setPositiveButton("创建", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String input = etInput.getText().toString().trim();
                if (StrUtil.notEmptyOrNull(input)) {
                    newFold(etInput.getText().toString().trim());
                } else {
                    L.toastShort("请输入目录名称!");
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setContentView(view);
        builder.create().show();
    }

    /**
     * Creates the folder under the current fold_id; classifyType uses 1 for personal and 2 for
     * organisation, the same as getList.
     */
    private void newFold(String foldName) {
        ServiceParams params = new ServiceParams(EnumData.RequestType.FOLD_ADD.order());
        params.setHasCoId(true);
        params.put("classifyPid", fold_id);
        params.put("classifyName", foldName);
        params.put("classifyType", bMy ? "1" : "2");

        UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    L.toastShort("新建目录成功!");
                    refreshDo();
                }
            }
        });
    }

    /**
     * Prefills the current name with the cursor at its end. A blank entry is rejected with a
     * toast, and the dialog closes either way.
     */
    private void reNameDialog(String oldName, int docType) {
        String title = "";
        if (docType == EnumData.DocType.FILE.value()) {
            title = "修改文件名称";
        } else if (docType == EnumData.DocType.DOC.value()) {
            title = "修改目录名称";
        }
        SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.view_new_fold, null);
        final EditText etInput = (EditText) view.findViewById(R.id.etInput);
        if (StrUtil.notEmptyOrNull(oldName)) {
            etInput.setText(oldName);
            etInput.setSelection(oldName.length());
        }
        builder.setTitle(title);

        builder.showBar(false);
        builder.setTitleAttr(true, null);
        builder.setPositiveButton("修改", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String input = etInput.getText().toString().trim();
                if (StrUtil.notEmptyOrNull(input)) {
                    reName(etInput.getText().toString().trim());
                } else {
                    L.toastShort("请新的名称!");
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setContentView(view);
        builder.create().show();

    }

    /**
     * Targets datas at curPosition, which the long-press set; a reload between the long-press and
     * the confirm could move that index.
     */
    private void reName(String newName) {
        DocData tmp = datas.get(curPosition);
        String docId = tmp.getDocId();
        int docType = tmp.getDocType();

        ServiceParams params = null;
        if (docType == EnumData.DocType.FILE.value()) {
            params = new ServiceParams(EnumData.RequestType.FILE_NAME_UPADTE.order());
            params.put("documentId", docId);
            params.put("documentName", newName);
        } else if (docType == EnumData.DocType.DOC.value()) {
            params = new ServiceParams(EnumData.RequestType.FOLD_NAME_UPDATE.order());
            params.put("classifyId", docId);
            params.put("classifyName", newName);
        }
        params.setHasCoId(true);
        UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    refreshDo();
                }

            }
        });
    }

    /**
     * One query per page: it sends keyword, owner type, parent folder and page, and on success
     * either replaces (page 1) or appends to datas.
     */
    private void getList() {
        ServiceParams params = new ServiceParams(EnumData.RequestType.FOLD_FILE_QUERY.order());
        params.setHasCoId(true);
        params.put("keyword", keyword);
        params.put("ownType", bMy ? "1" : "2");
        params.put("docParentId", fold_id);
        params.put("classifyType", bMy ? "1" : "2");// 1是个人，2是组织
        params.put("page", String.valueOf(pageIndex));

        UserService.getDataFromServer(params, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    if (pageIndex == 1) {
                        datas.clear();
                    }
                    // A null or empty page still refreshes the adapter and turns off further
                    // loading.
                    List<DocData> tmp = result.getDataArray(DocData.class);
                    if (StrUtil.listNotNull(tmp)) {
                        datas.addAll(tmp);
                    }

                    adapter.setItems(datas);

                    // A page of at least 15 rows is taken to mean more pages may follow.
                    if (tmp != null && tmp.size() >= 15) {
                        plAttach.setmListLoadMore(true);
                    } else {
                        plAttach.setmListLoadMore(false);
                    }

                    // The "not found" toast appears only for keyword searches that return nothing,
                    // on whichever page that happens.
                    if (StrUtil.notEmptyOrNull(keyword) && StrUtil.listIsNull(tmp)) {
                        L.toastShort("没有找到相关文件！");
                    }

                    // Stops the pull-to-refresh indicator on success or error; a failed result
                    // that is not an error callback leaves it running.
                    loadComplete();
                }

            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                loadComplete();
            }

        });

    }

    public void loadComplete() {
        GlobalUtil.loadComplete(plAttach, ctx, !bChooseMode);
    }

    /**
     * Every full reload goes through here so that paging restarts from 1 before the query.
     */
    private void refreshDo() {
        pageIndex = 1;
        getList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code handled here reads its own extras; cancelled pickers are ignored
        // entirely, including the super call.
        if (resultCode == RESULT_OK) {
            Long time = null;
            Uri fileUri = null;
            String filePath = null;
            MediaData mediaData = null;

            switch (requestCode) {
                case 201:
                    // 视频
                    time = data.getExtras().getLong("video_time");
                    filePath = data.getExtras().getString("video_path");
                    fileUri = (Uri) data.getExtras().getParcelable("video_uri");
                    mediaData = new MediaData();
                    mediaData.setPath(filePath);
                    mediaData.setDuration(time);
                    mediaData.setFileUri(fileUri);

                    upLoadFile(mediaData.getPath(), EnumData.AttachType.VIDEO.value());

                    break;
                // A single picked file goes through uploadLocalFile, which checks its size.
                case 313: // 文件
                    String path = data.getExtras().getString("FILE-PATH");
                    uploadLocalFile(path);
                    break;
                case 311:// 图片
                    // The picker stores chosen images on the application object; each is queued
                    // separately and the shared list is emptied afterwards.
                    ArrayList<String> selectImgStrs = SytevioApplication.getInstance().getSelectedImgs();
                    for (int i = 0; i < selectImgStrs.size(); i++) {
                        upLoadFile(selectImgStrs.get(i), EnumData.AttachType.PICTURE.value());
                    }

                    // 图片上传完毕，清空选择列表数据
                    SytevioApplication.getInstance().getSelectedImgs().clear();
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadLocalFile(String path) {
        File tmp = new File(path);
        // An empty file is treated like a missing one; the limit is 300 × 1024 × 1024 =
        // 314,572,800 bytes, so a 200 MB file is queued and a 310 MB file is refused.
        if (tmp.exists() && tmp.length() > 0) {
            if (tmp.length() < 300 * 1024 * 1024) {// 小于300M
                upLoadFile(path, EnumData.AttachType.FILE.value());
            } else {
                L.toastShort("文件大小不能超过300MB!");
            }

        } else {
            L.toastShort("文件不存在!");
        }
    }

    /**
     * 文件上传
     *
     * @param path 文件路径
     * @param attachType AttachType枚举类型
     */
    public void upLoadFile(String path, int attachType) {
        // Queues an upload in three database rows: the UpAttachData describing the file, the
        // WaitSendData carrying the file-add request, and the WaitUpFileData tying that request to
        // the local path. Then AttachService starts.
        itype_up_file = EnumData.RequestType.FILE_UPLOAD.order();
        itype_up_file_add = EnumData.RequestType.FILE_ADD.order();
        try {

            File tmp = new File(path);
            if (!tmp.exists()) {
                L.toastShort("文件不存在~");
                return;
            }

            // Size is stored in whole kilobytes, rounded down; for example, 1536 bytes gives 1.5,
            // which becomes 1.
            UpAttachData data = new UpAttachData(bId, itype_up_file, tmp.getName(), "",
                    (long) (tmp.length() / 1024d), tmp.getAbsolutePath());
            getDbUtil().save(data);

            UpAttachParams upAttachParams = new UpAttachParams(itype_up_file_add);
            upAttachParams.setHasCoId(true);
            upAttachParams.setFileIType(itype_up_file);
            upAttachParams.setDocumentType(bMy ? "1" : "2");
            upAttachParams.setClassifyId(fold_id);

            WaitSendData sendData = new WaitSendData(itype_up_file_add,
                    "", TimeUtils.getLongTime(),
                    upAttachParams.toString(), SytevioApplication.getgMCoId());

            getDbUtil().save(sendData, false);
            // The WaitSendData read back here is passed to the service, and its gId keys the
            // WaitUpFileData.
            WaitSendData top = getDbUtil().findTop(WaitSendData.class);

            WaitUpFileData waitUpFileData = new WaitUpFileData(top.getgId(), path,
                    attachType);

            // 设置business_Id
            StringBuffer sb = new StringBuffer();
            // The business id is the largest globalId in up_attach_data, or 1 if the table is
            // empty.
            sb.append("select  ifnull(max(globalId),1) as max_id from up_attach_data");
            Integer globalId = getDbUtil().findDbModelBySQL(sb.toString())
                    .getInt("max_id");
            // 保存关联关系;
            waitUpFileData.setBusiness_id(globalId);
            getDbUtil().save(waitUpFileData, false);

            Intent intent = new Intent(ctx, AttachService.class);
            intent.putExtra("key_attach_op", top);
            ctx.startService(intent);

            L.toastShort("上传中，请稍候...");
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
    }

    /**
     * Turns the shared transData into one AttachmentData and queues it into the current folder;
     * nothing is queued if none can be derived.
     */
    public void upLoadTransFile() {
        // 透传内容
        AttachmentData attData = null;
        if (SytevioApplication.transData == null) {
            L.e("没有可转发的内容");
            return;
        }
        BaseData insideData = SytevioApplication.transData.getInsideData();
        if (insideData == null) {
            L.e("没有可转发的内容");
            return;
        }

        if (insideData instanceof MsgData) {
            MsgData msgData = (MsgData) insideData;

            // Messages that carry a local file path produce no attachment here; voice and image
            // messages use their content as both fields, and file and video messages parse their
            // content as JSON.
            if (StrUtil.isEmptyOrNull(msgData.getFilePath())) {
                if(msgData.getType() == EnumData.MsgTypeEnum.VOICE.value() || msgData.getType() == EnumData.MsgTypeEnum.IMAGE.value()){
                    /*
                     * 语音或图片转发
                     */
                    attData = new AttachmentData(msgData.getContent(), msgData.getContent());
                    attData.setType(msgData.getType());
                    attData.setPicScale(msgData.getPicRadio());
                }else if(msgData.getType() == EnumData.MsgTypeEnum.FILE.value() || msgData.getType() == EnumData.MsgTypeEnum.VIDEO.value()){
                    /*
                     * 文件或视频转发
                     */
                    attData = (AttachmentData) AttachmentData.fromString(AttachmentData.class, msgData.getContent());
                }

            }
        } else if (insideData instanceof DiscussProgress) {
            // 讨论
            DiscussProgress progress = (DiscussProgress) insideData;
            if (StrUtil.notEmptyOrNull(progress.getFiles())) {
                // A discussion can hold several attachments, but only the first is forwarded.
                List<AttachmentData> tmpDatas = JSON.parseArray(progress.getFiles(), AttachmentData.class);
                if (tmpDatas == null || tmpDatas.size() <= 0) {
                    L.e("没有附件，不发送");
                    return;
                }
                // 取第一个附件
                AttachmentData tmp = tmpDatas.get(0);
                attData = tmp;
            }
        } else if(insideData instanceof AttachmentData){
            attData = (AttachmentData)insideData;
        }

        if (attData != null) {
            itype_up_file = EnumData.RequestType.FILE_UPLOAD.order();
            itype_up_file_add = EnumData.RequestType.FILE_ADD.order();
            try {
                UpAttachParams upAttachParams = new UpAttachParams(itype_up_file_add);
                upAttachParams.setHasCoId(true);
                upAttachParams.setFileIType(itype_up_file);
                upAttachParams.setDocumentType(bMy ? "1" : "2");
                upAttachParams.setClassifyId(fold_id);

                WaitSendData sendData = new WaitSendData(itype_up_file_add,
                        "", TimeUtils.getLongTime(),
                        upAttachParams.toString(), SytevioApplication.getgMCoId());

                getDbUtil().save(sendData, false);
                WaitSendData top = getDbUtil().findTop(WaitSendData.class);

                // The attachment URL is stored as the path and the type is always FILE, whatever
                // the source message type was; the business id is the queued record's own gId.
                WaitUpFileData waitUpFileData = new WaitUpFileData(top.getgId(), attData.getUrl(),
                        EnumData.AttachType.FILE.value());
                // 保存关联关系;
                waitUpFileData.setBusiness_id(top.getgId());
                getDbUtil().save(waitUpFileData, false);

                Intent intent = new Intent(ctx, AttachService.class);
                intent.putExtra("key_attach_op", top);
                ctx.startService(intent);

            } catch (Exception e) {
                CheckedExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * 监听Service Attach上传进度
     */
    private AttachMsgReceiver attachReceive = new AttachMsgReceiver() {

        @Override
        public void uploadCountReceived(Intent intent) {
            if (intent != null) {
                PercentData percentData = (PercentData) intent.getSerializableExtra("upload_data");
                if (percentData != null) {
                    // isSuccess is three-state: null means a progress update, true means done, and
                    // false means failed. Only failure is shown to the user.
                    if (percentData.isSuccess() == null) {
                        if (percentData.getPercent() != null) {
                            L.e("id percent = " + percentData.getId() + " == " + percentData.getPercent());
                        }

                    } else if (percentData.isSuccess()) {
                        // 成功
                        L.e("id  = " + percentData.getId() + "上传成功");
                    } else {
                        // 失败
                        L.e("id  = " + percentData.getId() + "发送失败");
                        L.toastShort("上传失败");
                    }

                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        if (attachReceive != null) {
            ctx.unregisterReceiver(attachReceive);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set when a file was chosen in a deeper folder; each resumed parent passes the result on
        // and closes.
        if (SytevioApplication.getInstance().ismFileClose()) {
            chooseFileBack();
        }

        if (attachReceive != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennenor.ss.UploadCountService");
            // The highest priority lets this receiver run before others for the same ordered
            // broadcast.
            filter.setPriority(Integer.MAX_VALUE);
            ctx.registerReceiver(attachReceive, filter);
        }
    }

    /**
     * The chosen DocData's string form is returned under FILE-PATH; if no DocData is stored,
     * RESULT_OK is sent with no extra.
     */
    private void chooseFileBack() {
        Intent intent = new Intent();
        if (SytevioApplication.getInstance().getDocData() != null) {
            intent.putExtra("FILE-PATH", SytevioApplication.getInstance().getDocData().toString());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 上传成功再次刷新列表
    public void onEvent(RefreshEvent event) {
        // Only upload-success events matter here; they reload page 1 so the new file appears.
        int type = event.type;
        if (type == EnumDataTwo.RefreshEnum.UPFILE_SUCCESS.getValue()) {
            L.toastLong("文件上传成功!");
            pageIndex = 1;
            getList();
        }
    }

    /*
     * 搜索输入监听
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the sequence given to beforeTextChanged; its length decides whether the clear icon
        // shows.
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            try {
                int retainCount = temp.length();
                // Emptying the box by hand resets the keyword and reloads the full list, the same
                // as tapping the clear icon.
                if (retainCount > 0) {
                    ivDel.setVisibility(View.VISIBLE);
                } else {
                    keyword = "";
                    refreshDo();
                    ivDel.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    };

    /*
     * 收到推送消息之后对消息进行相应处理
     */
    @Override
    public void receivePushNotifi(PushData data) {
        super.receivePushNotifi(data);
        if (data != null) {

            // When a local download finishes, a finish dialog opens if the message has a local
            // path, and the list reloads either way.
            if (data.getMsgType() == EnumData.PushType.LOCAL_DOWNLOAD_FILE_SUCCESS.order()) {
                String message = data.getMessage();

                if (StrUtil.notEmptyOrNull(message)) {
                    AttachmentData attachmentData = (AttachmentData) MsgData.fromString(AttachmentData.class, message);

                    if (attachmentData != null && StrUtil.notEmptyOrNull(attachmentData.getLoaclUrl())) {
                        AttachUtils.downloadFinishDialog(ctx, new File(attachmentData.getLoaclUrl()));
                    }

                    refreshDo();
                }
            }
        }
    }

}
