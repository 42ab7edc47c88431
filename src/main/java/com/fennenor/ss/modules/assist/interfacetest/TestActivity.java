/*
 * Lets a user fire a hand-made server request. Tapping the right-hand title button reads an
 * interface number and up to five key/value pairs from text fields. These are packed into
 * ServiceParams and sent through UserService, and a successful reply is written as text into the
 * output view. onCreate must register this activity as the button's listener, or onClick is never
 * reached.
 */
package com.fennenor.ss.modules.assist.interfacetest;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

public class TestActivity extends SharedDetailTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Registering this activity as the listener is what routes the title button tap into
        // onClick below.
        sharedTitleView.getButtonStringRight().setOnClickListener(this);
        sharedTitleView.initTopBanner("接口测试", "请求");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == sharedTitleView.getButtonStringRight()) {
            getData();
        }
    }

    /**
     * Fields are read fresh on every tap, and surrounding whitespace is trimmed, so " key " is
     * sent as "key".
     */
    private void getData() {
        String key1 = ((EditText) findViewById(R.id.et1)).getText().toString().trim();
        String value1 = ((EditText) findViewById(R.id.et2)).getText().toString().trim();
        String key2 = ((EditText) findViewById(R.id.et3)).getText().toString().trim();
        String value2 = ((EditText) findViewById(R.id.et4)).getText().toString().trim();
        String key3 = ((EditText) findViewById(R.id.et5)).getText().toString().trim();
        String value3 = ((EditText) findViewById(R.id.et6)).getText().toString().trim();
        String key4 = ((EditText) findViewById(R.id.et7)).getText().toString().trim();
        String value4 = ((EditText) findViewById(R.id.et8)).getText().toString().trim();
        String key5 = ((EditText) findViewById(R.id.et9)).getText().toString().trim();
        String value5 = ((EditText) findViewById(R.id.et10)).getText().toString().trim();
        String number = ((EditText) findViewById(R.id.etNumber)).getText().toString().trim();

        // The interface number is mandatory; with an empty field a toast is shown and no request
        // is sent.
        if (StrUtil.isEmptyOrNull(number)) {
            L.toastShort("输入接口编号~");
            return;
        }

        // The number field must parse as an int, e.g. "1024" builds params for interface 1024;
        // pairs are then added in field order 1 to 5.
        ServiceParams p = new ServiceParams(Integer.parseInt(number));
        // A pair is added only when its key is non-empty; a non-empty key with an empty value is
        // still sent, with an empty string as value.
        if (StrUtil.notEmptyOrNull(key1)) {
            p.put(key1, value1);
        }

        if (StrUtil.notEmptyOrNull(key2)) {
            p.put(key2, value2);

        }
        if (StrUtil.notEmptyOrNull(key3)) {
            p.put(key3, value3);

        }
        if (StrUtil.notEmptyOrNull(key4)) {
            p.put(key4, value4);
        }
        if (StrUtil.notEmptyOrNull(key5)) {
            p.put(key5, value5);
        }

        UserService.getDataFromServer(p, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                // Only a successful result is displayed; otherwise the output view keeps whatever
                // text it had before.
                if (result.isSuccess() && result != null) {
                    ((TextView)findViewById(R.id.outPut)).setText(result.toString());
                }

            }
        });
    }
}
