/*
 * Shows the detail of one notice, starting from the DiscussProgress passed in the
 * "discussReadProgress" extra, whose content becomes the banner title. The screen is first filled
 * from the locally cached DiscussRead, if one exists, and then filled again from the server reply,
 * which is also saved back to the cache. setData binds the timestamp, read and unread counts,
 * body, author, attachments and pictures, and hides each view whose value is null or empty.
 * Tapping a count opens DiscussReadMansActivity for readers or non-readers. The view fields must
 * be bound before initData runs, because setData writes to them.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.work.discuss.DiscussRead;
import com.fennenor.ss.modules.assist.PageErrorActivity;
import com.fennenor.ss.modules.assist.attach.AttachActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

public class DiscussReadDetailsActivity extends SharedDetailTitleActivity {

    private TextView readTime;
    private TextView readCount;
    private TextView unReadCount;
    private TextView readContent;
    private TextView tvAttachCount;

    private CommonImageView ivAttach;
    private ImageView readPicture;
    private RelativeLayout rlAttach;
    private GridView gvPicture;

    private LinearLayout llContent;
    private TextView readAuthor;


    /**
     * The same object as this, set in onCreate before any listener or request callback that uses
     * it can run.
     */
    private DiscussReadDetailsActivity ctx;

    /**
     * Comes from the launch intent and supplies the readId for the cache lookup, the request and
     * the member-list launch, so it must be non-null once initData has run.
     */
    DiscussProgress discussProgress;
    /**
     * Replaced first by the cached copy and then by the server copy; each replacement rebinds the
     * views through setData.
     */
    DiscussRead discussRead;

    /**
     * Must run after setContentView and before setData, because setData dereferences every field
     * bound here.
     */
    private void assignViews() {

        readPicture = (ImageView) findViewById(R.id.readPicture);
        readTime = (TextView) findViewById(R.id.readTime);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        readCount = (TextView) findViewById(R.id.readCount);
        unReadCount = (TextView) findViewById(R.id.unReadCount);
        readContent = (TextView) findViewById(R.id.readContent);
        gvPicture = (GridView) findViewById(R.id.gvPicture);
        rlAttach = (RelativeLayout) findViewById(R.id.rlAttach);
        ivAttach = (CommonImageView) findViewById(R.id.ivAttach);
        tvAttachCount = (TextView) findViewById(R.id.tvAttachCount);
        readAuthor = (TextView) findViewById(R.id.readAuthor);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, ctx, view binding and data loading are set up in this order; initData can
        // bind data right away, so the views must already exist.
        setContentView(R.layout.activity_dicussread_details);
        ctx = this;
        assignViews();
        initData();
    }

    private void initData() {
        // getExtras() is assumed non-null; the key matches the one DiscussReadHistoryFt uses when
        // it starts this screen.
        discussProgress = (DiscussProgress) getIntent().getExtras().getSerializable("discussReadProgress");
        // The banner title changes only when content is non-empty; otherwise the default set by
        // the base class stays.
        if (discussProgress != null && StrUtil.notEmptyOrNull(discussProgress.getContent())) {
            sharedTitleView.initTopBanner(discussProgress.getContent());
        }
        getDb();
    }

    /**
     * Can run twice per open (cache, then server), so each branch sets visibility both ways
     * instead of only showing views.
     */
    private void setData() {

        if (discussRead.getGmtCreate() != null) {
            readTime.setVisibility(View.VISIBLE);
            // gmtCreate is turned into a string and formatted by TimeUtils as year-month-day
            // hour-minute.
            readTime.setText(TimeUtils.getTimeYMDHM(String.valueOf(discussRead.getGmtCreate())));
        } else {
            readTime.setVisibility(View.GONE);
        }


        if (discussRead.getReadCount() != null) {
            readCount.setVisibility(View.VISIBLE);
            // The label, a space and the count are joined, so a count of 5 shows as the label, a
            // space and 5.
            readCount.setText("已读" + " " + discussRead.getReadCount());
        } else {
            readCount.setVisibility(View.GONE);
        }
        if (discussRead.getUnReadCount() != null) {
            unReadCount.setVisibility(View.VISIBLE);
            unReadCount.setText("未读" + " " + discussRead.getUnReadCount());
        } else {
            unReadCount.setVisibility(View.GONE);
        }


        if (StrUtil.notEmptyOrNull(discussRead.getReadContent())) {
            readContent.setVisibility(View.VISIBLE);
            // The body goes through ExpressionUtil.getExpressionString with 20.0F as its size
            // argument, and the returned text is shown.
            readContent.setText(ExpressionUtil.getExpressionString(this, discussRead.getReadContent(), 20.0F));
        } else {
            readContent.setVisibility(View.GONE);
        }
        // stripUnderlines is applied here and again after the picture block at the end of this
        // method.
        BaseUtils.stripUnderlines(readContent);

        // Calling setData a second time replaces these listeners instead of adding more, because a
        // View holds only one click listener.
        readCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDuDetail(true);
            }
        });

        unReadCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDuDetail(false);

            }
        });

        if (StrUtil.notEmptyOrNull(discussRead.getmName())) {
            readAuthor.setVisibility(View.VISIBLE);
            readAuthor.setText("由" + discussRead.getmName() + "发布");
        } else {
            readAuthor.setVisibility(View.GONE);
        }
        // Declared final so the attachment click listener can capture it.
        final List<AttachmentData> attachs = discussRead.getAttach();

        if (StrUtil.listNotNull(attachs)) {
            rlAttach.setVisibility(View.VISIBLE);
            tvAttachCount.setText(String.valueOf(attachs.size()));

            ivAttach.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(DiscussReadDetailsActivity.this, AttachActivity.class);
                    // AttachActivity gets the list's toString() text under "key_attach", not the
                    // attachment objects.
                    intent.putExtra("key_attach", attachs.toString());
                    startActivity(intent);
                }
            });
        } else {
            rlAttach.setVisibility(View.GONE);
        }

        // Any exception in the picture block is caught and dropped, which leaves the remaining
        // picture views as they were.
        try {
            final List<AttachmentData> gFiles = discussRead.getPics();
            if (StrUtil.listNotNull(gFiles)) {
                String imgFirst = "";
                // Takes the URL of the first non-null entry whose type is PICTURE; for pics [file,
                // picture A, picture B], imgFirst is A's URL.
                for (AttachmentData data : gFiles) {
                    if (data != null && data.getType() == EnumData.AttachType.PICTURE.value()) {
                        imgFirst = data.getUrl();
                        break;
                    }
                }
                // When a picture was found, the large image shows it as a middle thumbnail, and
                // tapping it opens the full view through XUtil.viewPicture.
                if (StrUtil.notEmptyOrNull(imgFirst)) {
                    readPicture.setVisibility(View.VISIBLE);
                    final String finalImgFirst = imgFirst;
                    readPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XUtil.viewPicture(ctx, finalImgFirst);
                        }
                    });
                    getBitmapUtil().load(readPicture, imgFirst,
                            EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
                    // With one entry, the grid is hidden because the large image already shows it;
                    // with three, the large image shows the first and the grid lists all three.
                    if (gFiles.size() == 1) {
                        gvPicture.setVisibility(View.GONE);
                    } else {
                        gvPicture.setVisibility(View.VISIBLE);
                        XUtil.setPicView(ctx, gvPicture, gFiles);
                    }
                } else {
                    // No entry is a picture, so the large image is hidden and the grid lists every
                    // entry.
                    readPicture.setVisibility(View.GONE);
                    gvPicture.setVisibility(View.VISIBLE);
                    XUtil.setPicView(ctx, gvPicture, gFiles);
                }

            } else {
                // With no pics the grid is hidden; readPicture's visibility is not changed on this
                // path.
                gvPicture.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
        BaseUtils.stripUnderlines(readContent);

    }

    /**
     * true opens the list of members who have read, false the list of those who have not; readId
     * goes out as a String because DiscussReadMansActivity reads it with getString.
     */
    private void getDuDetail(boolean bReaded) {
        Intent newIntent = new Intent(ctx, DiscussReadMansActivity.class);
        newIntent.putExtra("bReaded", bReaded);
        newIntent.putExtra("mCoId", discussProgress.getgCoId());
        newIntent.putExtra("readId", "" + discussProgress.getReadId());
        ctx.startActivity(newIntent);
    }

    /**
     * Binds the cached notice at once, if one exists, so the screen shows content while the
     * request is in flight; getData always runs after it either way.
     */
    private void getDb() {
        discussRead = getDbUtil().findById(discussProgress.getReadId(), DiscussRead.class);
        if (null != discussRead) {
            setData();
        }
        getData();

    }

    private void getData() {
        // Asks for the notice detail with readId sent as a string parameter.
        ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.DISCUSS_READ_DETAILS.order());
        serviceParams.put("readId", String.valueOf(discussProgress.getReadId()));

        UserService.getDataFromServer(true, serviceParams, new ServiceRequester(this) {
            @Override
            public void onResult(ResultEx result) {
                // Only a successful reply with data is cached (save with true), rebound and shown;
                // llContent becomes visible only on this path, never through setData alone.
                if (result.isSuccess()) {
                    discussRead = result.getDataObject(DiscussRead.class);
                    if (discussRead != null) {
                        getDbUtil().save(discussRead, true);
                        setData();
                        llContent.setVisibility(View.VISIBLE);
                    } else {
                        // Success with no data object keeps the screen open and shows a toast
                        // instead.
                        L.toastShort("很抱歉,通告已经被删除!");
                    }
                }
            }

            @Override
            public void onError(Integer errCode) {
                // Only error code -1252 is handled here: it opens PageErrorActivity and closes
                // this screen; other codes do nothing in this callback.
                if (errCode.intValue() == -1252) {
                    startToActivity(PageErrorActivity.class);
                    finish();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts the MobclickAgent session for this page; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
