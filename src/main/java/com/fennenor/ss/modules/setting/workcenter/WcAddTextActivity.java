/*
 * Text-only post screen that sends straight to the server rather than queuing locally. When the
 * typed text is made up solely of its first URL, it fetches link data for that URL and posts it as
 * a link, with the remaining text as content; otherwise the raw text is posted. A non-cancelable
 * loading dialog is shown before any request and dismissed through dismissDlg when the request
 * returns or fails. On success a refresh event is posted and the screen closes.
 */
package com.fennenor.ss.modules.setting.workcenter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.html.HtmlFetchInterface;
import com.fennenor.ss.component.utils.html.HtmlFetchUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.wq.webo.params.WeboParams;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import de.greenrobot.event.EventBus;

public class WcAddTextActivity extends SharedDetailTitleActivity {
    private WcAddTextActivity ctx;
    private EditText etContent;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        setContentView(R.layout.view_wc_add_text);
        ctx = this;
        sharedTitleView.initTopBanner("发表文字", "发送");
        etContent = (EditText) findViewById(R.id.etContent);

        // Opens the soft keyboard on the content field when the screen starts.
        XUtil.autoKeyBoardShow(etContent);
    }

    @Override
    public void onClick(View v) {
        // Other buttons, such as back, are left to the base class.
        super.onClick(v);
        if(v.getId() == R.id.topbanner_button_string_right){
            // 发送
            final String content = etContent.getText().toString();
            if(StrUtil.isEmptyOrNull(content)){
                L.toastShort("请先输入文字~");
            }else{
                final WeboParams params = new WeboParams(Integer.valueOf(EnumData.RequestType.WEBO_ADD.order()));
                String firstUrl = BaseUtils.getFirstUrl(content);
                // Not cancelable, so the user cannot dismiss it while the fetch or request is
                // running.
                dialog = DialogUtil.commonLoadingDialog(ctx, "");
                dialog.setCancelable(false);
                dialog.show();
                // The link path is taken only when removing the URL leaves nothing: text that is
                // only a URL qualifies, while text like "see " followed by a URL leaves "see " and
                // is posted as plain text.
                if(StrUtil.notEmptyOrNull(firstUrl) && StrUtil.isEmptyOrNull(content.replace(firstUrl, ""))){
                    final String finalFirstUrl = firstUrl;
                    HtmlFetchUtil.getHtmlLinkData(ctx, firstUrl, new HtmlFetchInterface() {
                        @Override
                        public void fetchComplete(LinksData obj) {
                            // A null fetch result falls back to posting the whole text.
                            if(obj != null){
                                params.setLink(obj.toString());
                                String othContent = content.replace(finalFirstUrl, "");
                                if(StrUtil.notEmptyOrNull(othContent)){
                                    othContent = othContent.trim();
                                }
                                params.setContent(othContent);
                                sendDo(params);
                            }else{
                                params.setContent(content);
                                sendDo(params);
                            }
                        }

                        @Override
                        public void fetchError() {
                            // The dialog is dismissed before sending, so on this path the request
                            // runs without the loading dialog.
                            dismissDlg();
                            params.setContent(content);
                            sendDo(params);
                        }
                    });
                }else{
                    params.setContent(content);
                    sendDo(params);
                }
            }
        }
    }

    private void sendDo(WeboParams params){
        // Every post from this screen is sent with isPub "1".
        params.setIsPub("1");
        UserService.getDataFromServer(false, params, new ServiceRequester(ctx) {
            @Override
            public void onResult(ResultEx result) {
                dismissDlg();;
                // On failure the screen stays open with the dialog dismissed and the text kept.
                if(result.isSuccess()){
                    EventBus.getDefault().post(
                            new RefreshEvent(EnumDataTwo.RefreshEnum.WEBO_ADD
                                    .getValue()));  // 刷新列表

                    finish();
                }
            }

            @Override
            public void onError(Integer statusCode) {
                super.onError(statusCode);
                dismissDlg();
            }
        });
    }

    private void dismissDlg(){
        // The checks make repeated calls harmless, as the fetch error path and the request result
        // can both call this.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
