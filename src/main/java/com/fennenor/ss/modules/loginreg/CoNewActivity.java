/*
 * Collects an organization-creation form, validates it, uploads two pictures one after the other
 * and then submits the creation request. Text fields are read on submit, the city comes from a
 * province picker and the summary from a shared text editor, each returning through
 * onActivityResult. bRegistry decides which image slot a picker result fills, and bRegistryUpload
 * decides which request field an upload's attachment id goes into. The chain runs: registry
 * picture upload, then ID picture upload, then addNewCo, which opens CoNewOkActivity on success.
 */
package com.fennenor.ss.modules.loginreg;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.modules.loginreg.data.CoNewParam;
import com.fennenor.ss.modules.setting.modify.ModifyCommonActivity;
import com.fennenor.ss.modules.setting.modify.ModifyProvinceActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.bitmap.BitmapDecoder;
import com.sytevio.utils.datastorage.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织创建
 *
 */
public class CoNewActivity extends SharedDetailTitleActivity implements
        View.OnClickListener {

    /**
     * Set in onCreate and passed to SelectMediaUtils as the activity that launches the picture
     * picker.
     */
    private static CoNewActivity instance = null;

    public static CoNewActivity getInstance() {
        return instance;
    }

    private EditText coName;// 企业名称
    private EditText coEmail;// 企业邮箱
    private EditText coTel;// 企业电话
    private EditText coUrl;// 企业网址
    private EditText coAddr;// 详细地址
    private EditText mName;// 接受通知人姓名
    private EditText mPhone;// 接受通知人电话
    private LinearLayout llArea;
    private TextView tvArea;
    private TextView coSummary; // 企业介绍
    private ImageView coRegistry, coId;
    private Button btnAdd;

    /**
     * Created lazily with the CO_NEW request type, so the province result, upload callbacks and
     * submit handler all fill the same object whichever runs first.
     */
    public CoNewParam getCoNewParam() {
        if (param == null) {
            param = new CoNewParam(EnumData.RequestType.CO_NEW.order());
        }
        return param;
    }

    /**
     * Accumulates the request across screens: city id from the province picker, file ids from the
     * two uploads and text values at submit time.
     */
    CoNewParam param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_co_new);
        sharedTitleView.initTopBanner("创建组织");
        initMain();
    }

    private static long lastClickTime;

    /**
     * Rejected clicks do not move lastClickTime, so the 800 ms window counts from the last
     * accepted click: clicks at 1000, 1500 and 1900 ms give false, true (500 < 800) and false (900
     * ms after the accepted one).
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 初始化主界面
     */
    private void initMain() {
        coName = (EditText) findViewById(R.id.coName);
        coSummary = (TextView) findViewById(R.id.coSummary);
        coEmail = (EditText) findViewById(R.id.coEmail);
        coTel = (EditText) findViewById(R.id.coTel);
        coUrl = (EditText) findViewById(R.id.coUrl);
        llArea = (LinearLayout) findViewById(R.id.llArea);
        tvArea = (TextView) findViewById(R.id.tvArea);
        coAddr = (EditText) findViewById(R.id.coAddr);
        coRegistry = (ImageView) findViewById(R.id.coRegistry);
        coId = (ImageView) findViewById(R.id.coId);
        mName = (EditText) findViewById(R.id.mName);
        mPhone = (EditText) findViewById(R.id.mPhone);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        // The remark row and the summary text both open the same summary editor in onClick.
        ViewUtils.bindClickListenerOnViews(this, this, R.id.tablerowRemark);
        coRegistry.setOnClickListener(this);
        coId.setOnClickListener(this);
        coSummary.setOnClickListener(this);
        // The selected-image list is held by the application object, so it is emptied here to keep
        // an earlier screen's picks from being read back as this form's pictures.
        SytevioApplication.getInstance().getSelectedImgs()
                .clear();
        // Contact name and phone are prefilled from the logged-in user only when those values are
        // non-empty; the user can still edit them.
        LoginUserData loginUserData = getLoginUser();
        if (loginUserData != null) {
            String nickName = loginUserData.getmName();
            String mobile = loginUserData.getMobile();
            if (StrUtil.notEmptyOrNull(nickName)) {
                mName.setText(nickName);
            }
            if (StrUtil.notEmptyOrNull(mobile)) {
                mPhone.setText(mobile);
            }
        }

        llArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyAddress();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    L.toastShort("点的太快了哟！");
                    return;
                }
                String coname = coName.getText().toString().trim();
                String summary = coSummary.getText().toString().trim();
                String email = coEmail.getText().toString().trim();
                String url = coUrl.getText().toString().trim();
                String tel = coTel.getText().toString().trim();
                String addr = coAddr.getText().toString().trim();
                String mname = mName.getText().toString().trim();
                String mphone = mPhone.getText().toString().trim();
                // Checks run in order and the first empty value shows its toast and stops;
                // website, address and contact fields are optional.
                if (StrUtil.isEmptyOrNull(coname)) {
                    L.toastShort("组织名称必填!");
                    return;
                }
                if (StrUtil.isEmptyOrNull(summary)) {
                    L.toastShort("组织介绍必填!");
                    return;
                }

                if (StrUtil.isEmptyOrNull(email)) {
                    L.toastShort("组织邮箱必填!");
                    return;
                }

                if (StrUtil.isEmptyOrNull(tel)) {
                    L.toastShort("办公电话必填!");
                    return;
                }

                // The city id is written only by the province picker result, so this check
                // requires the user to have picked an area.
                if (StrUtil.isEmptyOrNull(getCoNewParam().getCityId())) {
                    L.toastShort("所在省市必填!");
                    return;
                }
                // Values are stored before the picture checks, so they stay in the request even
                // when a missing picture stops this attempt.
                getCoNewParam().setCoName(coname);
                getCoNewParam().setOrgSummary(summary);
                getCoNewParam().setOrgEmail(email);
                getCoNewParam().setOrgWeb(url);
                getCoNewParam().setOrgTele(tel);
                getCoNewParam().setOrgOfficeLocation(addr);
                getCoNewParam().setContactName(mname);
                getCoNewParam().setContactMobile(mphone);

                if (StrUtil.isEmptyOrNull(coRegistryPath)) {
                    L.toastShort("组织登记证书必须上传");
                    return;
                }

                if (StrUtil.isEmptyOrNull(coIdPath)) {
                    L.toastShort("身份证正面照必须上传");
                    return;
                }

                reqDlg();
                // Reset before every attempt so the chain restarts with the registry picture even
                // if an earlier attempt stopped after the first upload had flipped this flag.
                bRegistryUpload = true;
                upLoadPicture(coRegistryPath);
            }
        });
    }

    Dialog dialog;

    /**
     * The dialog stays up until an upload fails, a path is empty or addNewCo starts the final
     * request.
     */
    private void reqDlg() {
        dialog = DialogUtil.commonLoadingDialog(this, "请稍后...");
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Emptied before any picker starts so that, on return, the first entry is the picture just
        // chosen.
        SytevioApplication.getInstance().getSelectedImgs()
                .clear();
        // bRegistry records which slot this pick is for; the picker's result arrives later with
        // request code 311.
        if (v.getId() == R.id.coRegistry) {
            bRegistry = true;
            SelectMediaUtils.addPic(instance, 1);
        } else if (v.getId() == R.id.coId) {
            bRegistry = false;
            SelectMediaUtils.addPic(instance, 1);
        } else if (v.getId() == R.id.tablerowRemark || v.getId() == R.id.coSummary) {// 备注
            Map<String, String> params = new HashMap<String, String>();
            String text = coSummary.getText().toString();
            if (StrUtil.notEmptyOrNull(text)
                    && !text.equals("必填项")) {
                params.put("name", coSummary.getText()
                        .toString());
            }
            params.put("desc", "组织介绍");
            startToActivityForResult(ModifyCommonActivity.class, params,
                    9999);

        }
    }

    private void modifyAddress() {
        // Request code 104 is handled in onActivityResult, which reads the "addressname" and "cid"
        // extras.
        startToActivityForResult(ModifyProvinceActivity.class, "所在省市",
                104);
    }

    private void addNewCo() {
        // The loading dialog is closed before the request is sent; on failure nothing else happens
        // and the form stays open for another try.
        dialog.dismiss();
        UserService.getDataFromServer(true, getCoNewParam(), new ServiceRequester(
                this) {

            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    // On success the shared selection is emptied, the confirmation screen is
                    // opened and this form closes.
                    SytevioApplication.getInstance()
                            .getSelectedImgs().clear();
                    startToActivity(CoNewOkActivity.class);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving earlier values in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 104:
                    String area = data.getStringExtra("addressname");
                    // A missing cid falls back to 0, and the id is stored as decimal text, e.g. 37
                    // becomes "37".
                    Integer cid = data.getIntExtra("cid", 0);
                    tvArea.setText(area);
                    getCoNewParam().setCityId("" + cid);
                    break;
                case 311:
                    // Only the first selected path is used, because each pick asks for one
                    // picture.
                    if (bRegistry) {
                        ArrayList<String> sels = SytevioApplication
                                .getInstance().getSelectedImgs();
                        if (StrUtil.listNotNull(sels)) {
                            coRegistryPath = sels.get(0);
                            getBitmapUtil().load(coRegistry,
                                    ImageDownloader.Scheme.FILE.wrap(coRegistryPath), null);
                        }
                    } else {
                        ArrayList<String> sels = SytevioApplication
                                .getInstance().getSelectedImgs();
                        if (StrUtil.listNotNull(sels)) {
                            coIdPath = sels.get(0);
                            getBitmapUtil().load(coId,
                                    ImageDownloader.Scheme.FILE.wrap(coIdPath), null);
                        }

                    }

                default:
                    break;
            }
            // Checked outside the switch, so the summary editor's returned "name" replaces the
            // text only when it is non-empty.
            if (requestCode == 9999) {
                String sSummary = data.getStringExtra("name");
                if (StrUtil.notEmptyOrNull(sSummary)) {
                    coSummary.setText(sSummary);
                }
            }
        }
    }

    // 组织登记证书图片地址
    private String coRegistryPath;
    // 成员身份证图片地址
    private String coIdPath;
    // 当前选择的是否为组织登记证书图片
    boolean bRegistry = true;
    // 是否上传企业登记证书
    boolean bRegistryUpload = true;

    /**
     * Uploads one picture; the success callback either stores the id and calls this again with
     * coIdPath or hands off to addNewCo, so the two uploads never overlap.
     */
    public void upLoadPicture(String paths) {
        // An empty path ends the chain with the dialog closed and no creation request.
        if (StrUtil.isEmptyOrNull(paths)) {
            this.dialog.dismiss();
            return;
        }

        if (L.D) {
            L.e(paths);
        }

        ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.WEBO_UP_FILE.order());
        try {
            File f = new File(paths);
            double fileSizeKb = FileUtil.getFileOrFilesSize(paths, 2);
            if (L.D) {
                L.i("文件大小：" + fileSizeKb + "kb");
            }

            // The size limit is raised to 5000 when the path appears in the application's list of
            // pictures chosen as originals.
            int m = GlobalConstants.MAX_FILE_SIZE;
            // 是否为用户选择原图
            if (SytevioApplication.getInstance().getSelectedSourceList()
                    .toString().contains(paths)) {
                if (L.D) {
                    L.e("用户选择上传原图");
                }
                m = 5000;
            }
            InputStream uploadInputStream;
            // Oversized files are decoded down to about 720 by 1280 and re-encoded as JPEG at
            // quality 30 in memory; smaller files are streamed from disk unchanged.
            if (fileSizeKb > m) {
                if (L.D) {
                    L.i("文件太大，压缩");
                }
                Bitmap bm = BitmapDecoder
                        .decodeSampledBitmapFromFile(paths, 720, 1280);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 30, baos); // 将bm压缩并写入baos中
                // 创建输入流对象
                uploadInputStream = new ByteArrayInputStream(
                        baos.toByteArray());
                if (L.D) {
                    L.e(StrUtil.formatFileSize(""
                            + (baos.toByteArray().length / 1024)));
                }
                try {
                    bm.recycle();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (L.D) {
                    L.i("原图上传");
                }
                uploadInputStream = new FileInputStream(f);
            }

            serviceParams.put("fileType", ""
                    + EnumData.AttachType.PICTURE.value());

            String mime = "image/jpeg";
            serviceParams.put("fileType", "1");

            // The upload keeps the original file name with a JPEG MIME type, including for
            // re-encoded data.
            serviceParams.put("uploadFile", uploadInputStream, f.getName(), mime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        UserService.getDataFromServerForUpFile(false, serviceParams, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                AttachmentData data = result
                        .getDataObject(AttachmentData.class);
                List<String> llist = new ArrayList<String>();
                llist.add(data.getId());
                // The first upload's id becomes the registry file ids; the flag is flipped before
                // the second upload so its callback takes the ID-card branch.
                if (bRegistryUpload) {
                    getCoNewParam().setFiIds(
                            BaseUtils.getParamMidFromStr(llist));
                    bRegistryUpload = false;
                    upLoadPicture(coIdPath);
                } else {
                    // After the ID picture's id is stored, both attachments are in the request and
                    // the creation request can be sent.
                    getCoNewParam().setIdCard(
                            BaseUtils.getParamMidFromStr(llist));
                    addNewCo();
                }

            }

            @Override
            public void onError(Integer what) {
                // Closing the dialog on error lets the user press the add button again, which
                // restarts from the registry upload.
                super.onError(what);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
