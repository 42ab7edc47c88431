/*
 * Builds a sectioned search list from the local database: matching people under one header, and
 * organisation contacts grouped under a header per organisation. Headers and "more" rows are plain
 * SelData entries in the same list. searchDo clears the shared list and fills it through addMember
 * and addEnterprises, which append through addHeader and addEnd, then hands the list to the
 * adapter. Tapping a "more" row reopens this activity with that section's title, organisation id,
 * search text and type. Tapping a contact opens its detail screen.
 */
package com.fennenor.ss.modules.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennenor.ss.component.activity.SharedSearchActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.modules.contact.ContactDetailActivity;
import com.fennenor.ss.modules.member.adapter.MemberSerAdapter;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.List;

public class MemberSerActivity extends SharedSearchActivity<SelData> {

    /**
     * Created lazily by getAdapter and null before its first call, so read it through getAdapter.
     */
    private MemberSerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不需要加载更多
        getPlSearch().setmListLoadMore(false);
    }

    @Override
    public SharedSearchAdapter<SelData> getAdapter() {
        if (adapter == null) {
            adapter = new MemberSerAdapter(this);
        }
        return adapter;
    }

    @Override
    public void searchDo() {
        // Every add helper appends, so without this clear the previous query's rows would stay
        // above the new ones.
        getSelDatas().clear();// 清空selDatas

        // With search text, only the kind named by currentSer is listed. Without it, both sections
        // are shown, capped at three rows plus a "more" row.
        if (StrUtil.notEmptyOrNull(sKey)) {
            // 搜索类型为成员那么就只要显示成员即可
            if (currentSer.value() == WorkEnum.SearchEnum.S_MEMBER.value()) {
                // false lists every matching person with no "more" row.
                addMember(false);
                getAdapter().setItems(getSelDatas());
            } else if (currentSer.value() == WorkEnum.SearchEnum.S_CONTACT.value()) {
                // A non-empty id from getCoIdParam puts all matches under that organisation's
                // header. Without one, contacts are grouped and capped as in the empty-key case.
                addEnterprises(getCoIdParam());
                getAdapter().setItems(getSelDatas());
            }
        } else {
            addMember(true);
            addEnterprises(null);
            getAdapter().setItems(getSelDatas());
        }
    }

    /**
     * Loads the people (not contacts of an organisation) that match the search text under one
     * header. With more, only the first three are listed, followed by a "more" entry.
     */
    private void addMember(boolean more) {
        // The query text comes from the live search box, not from sKey.
        List<MemberData> members = getDbUtil().findAllByWhere(MemberData.class,
                GlobalUtil.getSerKey(WorkEnum.SearchEnum.S_MEMBER.value(), etSearch.getText().toString(), null));
        if (StrUtil.listIsNull(members)) {
            return;
        }
        addHeader("联系人");
        for (int i = 0; i < members.size(); i++) {
            // Example with five matches and more=true: header, rows 0 to 2, then at i == 3 a
            // "more" row, and the loop stops, so rows 3 and 4 are dropped. Three or fewer matches
            // get no "more" row.
            if (more && i == 3) {
                addEnd(WorkEnum.SearchEnum.S_MEMBER.value(), null, "联系人");
                break;
            }
            getSelDatas().add(members.get(i));
        }
    }

    /**
     * Groups form from runs of equal coId in query order, so one organisation gets a single header
     * only if its contacts come back next to each other.
     */
    private void addEnterprises(String coId) {
        List<EnterpriseContact> contacts = getDbUtil().findAllByWhere(
                EnterpriseContact.class,
                GlobalUtil.getSerKey(WorkEnum.SearchEnum.S_CONTACT.value(), etSearch.getText().toString(), coId));
        if (StrUtil.listIsNull(contacts)) {
            return;
        }

        // 指定了公司ID时全部显示在该公司下
        if (StrUtil.notEmptyOrNull(coId)) {
            CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(coId);
            // Fallback title when no company info is found for the id.
            String coTitle = "其他";
            if (coInfo != null) {
                coTitle = coInfo.getCoName();
            }
            addHeader(coTitle);
            // 直接添加到selDatas当中
            getSelDatas().addAll(contacts);
        } else {
            // Stays null until the first non-null contact opens the first group.
            String lastCoId = null;// 上一条联系人的公司ID
            int coBegin = 0;// 当前公司的起始位置

            for (int i = 0; i < contacts.size(); i++) {
                EnterpriseContact tmpContact = contacts.get(i);

                if (tmpContact != null) {

                    String currentCoId = tmpContact.getCoId();

                    // The first group's header is added only when company info is found.
                    if (lastCoId == null) {
                        coBegin = i;
                        lastCoId = tmpContact.getCoId();
                        CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(lastCoId);
                        if (coInfo != null) {
                            addHeader(coInfo.getCoName());
                        }
                    }

                    if (lastCoId.equalsIgnoreCase(currentCoId)) {
                        // 每个公司最多显示3条，第3条之后添加查看更多
                        if (!(i - coBegin > 2)) {
                            getSelDatas().add(tmpContact);
                            if (i - coBegin == 2) {
                                CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(currentCoId);
                                addEnd(WorkEnum.SearchEnum.S_CONTACT.value(), currentCoId,
                                        coInfo != null ? coInfo.getCoName() : "其他");
                            }
                        }
                    } else {// 切换公司时重新设置起始位置
                        // A new organisation restarts the offset at 0 with its own header and
                        // first contact.
                        coBegin = i;

                        CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(currentCoId);
                        addHeader(coInfo != null ? coInfo.getCoName() : "其他");
                        getSelDatas().add(tmpContact);
                    }
                    lastCoId = currentCoId;
                }
            }
        }
    }

    /**
     * 加载更多
     */
    protected void addEnd(int type, String coId, String title) {
        // isSend marks the "more" row. Its coId, title and type are what onItemClick forwards to
        // the next screen.
        SelData ememberData = new SelData();
        ememberData.setSend(true);
        ememberData.setgCoId(coId);
        ememberData.setStitle(title);
        ememberData.setsType(type);
        getSelDatas().add(ememberData);
    }

    protected void addHeader(String title) {
        SelData memberData = new SelData();
        memberData.setStitle(title);
        memberData.setSheader(true);
        // Inserting at the current size appends, so headers keep the order in which sections are
        // built.
        getSelDatas().add(getSelDatas().size(), memberData);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部不需要点击事件
        BaseData selData = (BaseData) parent.getItemAtPosition(position);
        // Header rows ignore taps.
        if (!selData.isSheader()) {
            if (selData.isSend()) {
                // 查看更多
                hideKeyboard();
                Intent newIntent = new Intent(this, MemberSerActivity.class);
                newIntent.putExtra("title", selData.getStitle());
                // For the people section this id is null, since addMember passes none.
                newIntent.putExtra("param_coid", selData.getgCoId());
                // 将搜索内容传递到下个界面
                newIntent.putExtra("search_key", lastText);
                // 将搜索目标传递到下个界面
                newIntent.putExtra("search_type", selData.getsType());
                startActivity(newIntent);
            } else if (selData instanceof EnterpriseContact) {
                // The detail screen gets the tapped contact plus the application-wide coId, not
                // the contact's own.
                Intent newIntent = new Intent(this, ContactDetailActivity.class);
                newIntent.putExtra("contact", (EnterpriseContact) selData);
                newIntent.putExtra("param_coid", SytevioApplication.getgMCoId());
                startActivity(newIntent);
            } else {
                L.e("还要显示显示的，错误啦");
            }
        }
    }
}
