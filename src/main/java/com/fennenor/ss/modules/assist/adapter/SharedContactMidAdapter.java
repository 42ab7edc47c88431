/*
 * Adapter for a contact list with a letter index. Its rows are first a list of ready `SelData`
 * entries, then a list of id strings. In `setData`, strings that contain "=" and pass
 * `ContactUtil.isDep` become department rows read from the database, and other strings are looked
 * up as people in the current company. `getView` reuses a row holder; `setData` turns the item
 * into a `SelData`; `showDataDo` then fills the name, unread badge, role icon, avatar, letter
 * banner or divider, and check box, in that order. `setItems` supplies the data and reloads the
 * selection state from the application's at-data; `showCheck` reads that state, and the index
 * lookups come from the `ContactView`.
 */
package com.fennenor.ss.modules.assist.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.view.PushCountView;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.CoJoinData;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.modules.assist.ContactView;
import com.fennenor.ss.modules.contact.assist.ContactViewHolder;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SharedContactMidAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Id strings shown after the head entries. A row at position p beyond the head entries reads
     * `midDatas[p - headCos.size()]`.
     */
    private List<String> midDatas = new ArrayList<>();
    /**
     * When true, `wantShow` lets eligible rows show a check box in place of the arrow.
     */
    protected boolean showCheck = false;
    protected SharedTitleActivity ctx;
    private ContactView contactView;
    protected String paramMid = "";
    /**
     * Entries shown first, at positions 0 to `headCos.size() - 1`.
     */
    private List<SelData> headCos = new ArrayList<SelData>();
    /**
     * When true, every row shows a divider and no letter banners. Only `setItems` assigns it, and
     * only to true, so once set it stays set for this adapter.
     */
    private boolean canSeleted = false;

    public SharedContactMidAdapter(SharedTitleActivity ctx, ContactView contactView) {
        this.ctx = ctx;
        this.contactView = contactView;
    }

    public int getMidDataSize() {
        return midDatas == null ? 0 : midDatas.size();
    }

    /**
     * Keeps the caller's lists by reference instead of copying them. A null argument clears the
     * list that is currently held, which may be one passed in an earlier call. The call ends with
     * a refresh so the list redraws.
     */
    public void setItems(List<SelData> paramMembers,
                         List<String> midDatas, ContactIntentData intentData) {

        if (midDatas != null) {
            this.midDatas = midDatas;
        } else {
            this.midDatas.clear();
        }
        if (paramMembers == null) {
            headCos.clear();
        } else {
            this.headCos = paramMembers;
        }

        // Selection mode is switched on only when the intent data carries a non-empty list of
        // selectable mids.
        if (getContactView().getIntentData() != null) {
            if (StrUtil.listNotNull(getContactView().getIntentData().getCanSelctMids()))
                canSeleted = true;
        }

        // paramMid is read again on every setItems call. showCheck matches ids against the
        // comma-separated entries of this string.
        if (SytevioApplication.getInstance().getmAtData() != null) {
            paramMid = SytevioApplication.getInstance().getmAtData().getParamMidStr("", false);
        }
        this.notifyDataSetChanged();
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public int getCount() {
        // Head entries plus id strings. For example, 2 head entries and 5 ids give 7 rows.
        return headCos.size() + midDatas.size();
    }

    public Object getItem(int position) {

        // With 2 head entries, position 1 returns `headCos[1]` and position 2 returns
        // `midDatas[0]`.
        if (position <= headCos.size() - 1) {
            return headCos.get(position);
        } else {
            return midDatas.get(position - headCos.size());
        }

    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final ContactViewHolder hold;
        // Views are inflated and their children found only once per new row; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_contact, null);
            hold = new ContactViewHolder();
            hold.ivIcon = (PushCountView) convertView.findViewById(R.id.iv_contact);
            hold.tvBanner = (TextView) convertView.findViewById(R.id.tv_asc_banner);
            hold.tvContactName = (TextView) convertView.findViewById(R.id.tv_contact_name);
            hold.tvContactDep = (TextView) convertView.findViewById(R.id.tv_contact_dep);
            hold.cbContact = (CheckBox) convertView.findViewById(R.id.cb_contact);
            hold.ivArrow = (CommonImageView) convertView.findViewById(R.id.iv_arrow);
            hold.vDv = convertView.findViewById(R.id.v_dv);
            hold.btnAdd = (Button) convertView.findViewById(R.id.btnAdd);
            hold.tvNewCount = (TextView) convertView.findViewById(R.id.tv_new_count);

            // The badge background is set once at inflation, because it is the same for every row.
            hold.ivIcon.getTvCount().setBackgroundResource(R.drawable.tab_unread_small_bg);
            convertView.setTag(hold);
        } else {
            hold = (ContactViewHolder) convertView.getTag();
        }

        // Every bind resets the holder's views, because a recycled row still shows the previous
        // row's content.
        setData(position, hold);
        return convertView;
    }

    /**
     * `MemberData` and `EnterpriseContact` items are used as they are, and strings are resolved to
     * a contact. A string that contains "=" but is not a department leaves `contact` null, and
     * `showDataDo` then leaves the row unchanged.
     */
    protected void setData(int position, ContactViewHolder hold) {
        Object obj = getItem(position);
        String str;
        SelData contact = null;
        // The count badge on the icon is hidden on each bind; only the separate `tvNewCount` text
        // may show a number.
        ViewUtils.hideView(hold.ivIcon.getTvCount());
        if (obj instanceof MemberData) {
            contact = (MemberData) getItem(position);

        } else if (obj instanceof EnterpriseContact) {
            contact = (EnterpriseContact) getItem(position);
        } else if (obj instanceof String) {
            // 部门Id or 个人mid
            str = (String) obj;
            String coId = "";
            coId = getContactView().getCurCoId();

            if (str.contains("=")) {
                if (ContactUtil.isDep(str)) {
                    // 获取部门对应的于部门人员
                    contact = new EnterpriseContact();
                    // The department is read from the database using the key that `getRealKey`
                    // derives from the id string.
                    DepartmentData departmentData = ContactUtil.getDepartFromDb(ContactUtil.getRealKey(str));
                    if (null != departmentData) {
                        contact.setmName(departmentData.getDepartmentName());
                        ((EnterpriseContact) contact).setMid(departmentData.getDepartmentId());
                        // "-1" is the marker that `showIconDo` checks for to load the fixed
                        // department image.
                        contact.setmLogo("-1");
                    } else {
                        L.e("错误啦，需要改改");

                    }

                }

            } else {
                // 获取个人
                contact = ContactUtil.getCMByMid(str, coId, false, true);
            }
        }

        showDataDo(position, hold, contact);
    }

    /**
     * A null contact draws nothing. Otherwise the steps run in this order: name and badge, extras,
     * icon, banner or divider, check box.
     */
    private void showDataDo(int position, ContactViewHolder hold, SelData contact) {
        String str;
        if (contact != null) {
            str = contact.getmName();
            // Only a member row named like the new co-worker entry gets a badge. It counts
            // `CoJoinData` rows with `readed=1` for the current company, so 3 such rows show "3"
            // and 0 rows hide the badge.
            if (contact instanceof MemberData && str.equalsIgnoreCase(WorkEnum.MemberEnum.NEW_CO_WORKER.getName())) {
                SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
                int unRead = dbUtil.findCountBySql(CoJoinData.class, "readed=1 and coId=" + SytevioApplication.getgMCoId());
                if (unRead > 0) {
                    ViewUtils.showView(hold.tvNewCount);
                    hold.tvNewCount.setText(String.valueOf(unRead));
                } else {
                    ViewUtils.hideView(hold.tvNewCount);
                }
            } else {
                ViewUtils.hideView(hold.tvNewCount);
            }

            hold.tvContactName.setText(str);

            ViewUtils.hideView(hold.tvContactDep);
            showOthers(hold, contact);
            showIcon(hold, contact);

            // In selection mode the divider always shows and `showPinyin` is skipped, so no letter
            // banners appear.
            if (canSeleted) {
                ViewUtils.showView(hold.vDv);
            } else {
                showPinyin(position, hold, contact);
            }
            // Runs last so that the check box reflects the application's at-data after the contact
            // itself has been drawn.
            showCheck(hold, contact);
        }
    }

    /**
     * The count is reset to "0" before the image loads, so a recycled row does not keep the old
     * count.
     */
    protected void showIcon(final ContactViewHolder hold, SelData contact) {

        hold.ivIcon.setCount("0");

        showIconDo(hold, contact);
    }

    /**
     * Enterprise contacts get their department text and a role icon. A member carrying company
     * info whose `friend_member_id` equals the current company id gets a marker icon to the right
     * of the name. Every other row has its compound drawables cleared, so a recycled row loses the
     * old icon.
     */
    protected void showOthers(final ContactViewHolder hold, SelData contact) {

        if (contact instanceof EnterpriseContact) {
            showDepart(hold, contact);
            showAdmin(hold, contact);
        } else {
            if (contact instanceof MemberData && ((MemberData) contact).isCoInfo()) {
                if (((MemberData) contact).getFriend_member_id().equalsIgnoreCase(SytevioApplication.getgMCoId())) {
                    hold.tvContactName.setCompoundDrawables(null, null, null, null);
                    Drawable drawable = ctx.getResources().getDrawable(R.drawable.icon_yixuan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    hold.tvContactName.setCompoundDrawables(null, null, drawable, null);
                    // The padding scales with screen density; at density 2.0 it is 16 pixels.
                    hold.tvContactName.setCompoundDrawablePadding((int) (8 * DeviceUtil.getDeviceDensity()));
                } else {
                    hold.tvContactName.setCompoundDrawables(null, null, null, null);
                }
            } else {
                hold.tvContactName.setCompoundDrawables(null, null, null, null);
            }
            hold.tvContactDep.setVisibility(View.GONE);
            ViewUtils.hideView(hold.tvContactDep);
        }

    }

    /**
     * The second line of text comes from `getCompany`. It is hidden when that value is empty,
     * null, or the contact is of another type.
     */
    private void showDepart(ContactViewHolder hold, SelData contact) {
        if (contact instanceof EnterpriseContact) {
            String depName = ((EnterpriseContact) contact).getCompany();
            if (StrUtil.notEmptyOrNull(depName)) {
                hold.tvContactDep.setVisibility(View.VISIBLE);
                hold.tvContactDep.setText(depName);
            } else {
                hold.tvContactDep.setVisibility(View.GONE);
            }
        } else {
            hold.tvContactDep.setVisibility(View.GONE);
        }

    }

    private void showAdmin(ContactViewHolder hold, SelData contact) {
        if (contact instanceof EnterpriseContact) {
            // Stays -1 when the role is null or matches neither admin value; in that case the
            // name's drawables are cleared.
            int adminRes = -1;
            if (((EnterpriseContact) contact).getRole_id() != null) {
                int roldId = ((EnterpriseContact) contact).getRole_id();
                if (roldId == EnumData.RoleStatusEnum.SUPER_ADMIN.value()) {
                    adminRes = R.drawable.role_3;
                } else if (roldId == EnumData.RoleStatusEnum.BUSI_ADMIN.value()) {
                    adminRes = R.drawable.role_4;
                }
            }

            if (adminRes != -1) {
                Drawable drawable = ctx.getResources().getDrawable(adminRes);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                hold.tvContactName.setCompoundDrawables(null, null, drawable, null);
                hold.tvContactName.setCompoundDrawablePadding((int) (8 * DeviceUtil.getDeviceDensity()));
            } else {
                hold.tvContactName.setCompoundDrawables(null, null, null, null);
            }
        }

    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Head entries store a drawable resource id in `mLogo`, which is wrapped in the drawable
     * scheme. "-1" selects the fixed department image, and any other non-empty logo loads as a
     * very small thumbnail. An empty logo falls back to a default resource: the enterprise image
     * for members with company info, and the people image for everything else.
     */
    protected void showIconDo(final ContactViewHolder hold, SelData contact) {

        CommonImageView ivIcon = hold.ivIcon.getIvIcon();
        ivIcon.setTag(contact.getsId());
        if (contact.isbHead()) {

            ctx.getBitmapUtil().loadRound(ivIcon,
                    ImageDownloader.Scheme.DRAWABLE.wrap(contact.getmLogo()), null);
        } else {
            if (StrUtil.notEmptyOrNull(contact.getmLogo())) {
                if (contact.getmLogo().equalsIgnoreCase("-1")) {
                    // department entries use a fixed drawable resource
                    ctx.getBitmapUtil().loadRound(ivIcon, ImageDownloader.Scheme.DRAWABLE.wrap("2130837730"), null);
                } else {
                    ctx.getBitmapUtil().loadRound(ivIcon, (contact.getmLogo()), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                }

            } else {
                int resId;
                if (contact instanceof MemberData) {
                    if (((MemberData) contact).isCoInfo()) {
                        resId = R.drawable.enterprise_default;
                    } else {
                        resId = R.drawable.people;
                    }
                } else {

                    resId = R.drawable.people;
                }
                // The resource id is turned into a string because `wrap` builds the image URI from
                // text.
                ctx.getBitmapUtil().loadRound(ivIcon, ImageDownloader.Scheme.DRAWABLE.wrap("" + resId), null);

            }
        }

    }

    /**
     * Check boxes need `showCheck` on and a non-head entry. Members carrying company info are also
     * excluded. Any type other than these two returns false.
     */
    public boolean wantShow(SelData contact) {

        boolean wantShow = false;
        if (contact instanceof MemberData) {
            if (showCheck && !contact.isbHead() && !((MemberData) contact).isCoInfo()) {
                wantShow = true;
            } else {
                wantShow = false;
            }
        } else if (contact instanceof EnterpriseContact) {
            if (showCheck && !contact.isbHead()) {
                wantShow = true;
            } else {
                wantShow = false;
            }
        }
        return wantShow;
    }

    /**
     * The contact's own checked flag is applied first, but when at-data exists it is overridden by
     * whether the at-data contains the contact's `sId`. Without at-data the box is always
     * unchecked and enabled. For example, a contact flagged checked but missing from the at-data
     * shows unchecked.
     */
    public void showCheck(final ContactViewHolder hold, SelData contact) {

        if (wantShow(contact)) {

            if (null != contact.getChecked()) {
                hold.cbContact.setChecked(contact.getChecked());
            } else {
                hold.cbContact.setChecked(false);
            }
            ViewUtils.hideView(hold.ivArrow);
            ViewUtils.showView(hold.cbContact);

            if (SytevioApplication.getInstance().getmAtData() != null) {

                if (SytevioApplication.getInstance().getmAtData().contains(contact.getsId())) {
                    hold.cbContact.setChecked(true);
                    // The selection is written back into the contact, so later reads of
                    // `getChecked` agree with the box.
                    contact.setChecked(true);
                } else {
                    hold.cbContact.setChecked(false);
                }
                // If already-chosen members may not be removed, their boxes are disabled. This is
                // a whole-id test against the entries of paramMid.
                if (!SytevioApplication.getInstance().getmAtData().isCanDelete()) {
                    if (ContactUtil.midsContain(paramMid, contact.getsId())) {
                        hold.cbContact.setEnabled(false);
                    } else {
                        hold.cbContact.setEnabled(true);
                    }
                } else {
                    hold.cbContact.setEnabled(true);
                }
            } else {
                hold.cbContact.setChecked(false);
                hold.cbContact.setEnabled(true);
            }

        } else {
            // Rows without a check box show the navigation arrow instead, and both views are set
            // on every bind.
            ViewUtils.showView(hold.ivArrow);
            ViewUtils.hideView(hold.cbContact);
        }

    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the upper-case first letter of the trimmed text, or "#" otherwise. For example,
     * "zhang" gives "Z", "  li" gives "L", and "3abc", null or blank text give "#".
     */
    @SuppressLint("DefaultLocale")
    protected String getAlpha(String str) {
        String tempAlpha = "#";
        if (str == null) {
            tempAlpha = "#";
        } else if (str.trim().length() == 0) {
            tempAlpha = "#";
        } else {
            // Only the first character after trimming is tested, so a leading digit or symbol puts
            // the row under "#".
            char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                tempAlpha = (c + "").toUpperCase();
            } else {
                tempAlpha = "#";
            }
        }
        return tempAlpha;
    }

    /**
     * A banner shows when a row's group label differs from the previous row's label; otherwise a
     * divider shows. Members carrying company info are grouped under one fixed label instead of a
     * letter. For example, labels "A", "A", "B" give a banner, a divider, then a banner.
     */
    protected void showPinyin(int position,
                              ContactViewHolder hold,
                              SelData contact) {
        String currentStr = "#";
        String previewStr = "#";
        if (!contact.isbHead()) {
            currentStr = getAlpha(contact.getPinyin());
        }

        if (contact instanceof MemberData && ((MemberData) contact).isCoInfo()) {
            currentStr = "我的组织";
        }

        // From position 1 onward, `currentStr` is taken from the pinyin again whether or not the
        // contact is a head entry.
        if (position - 1 >= 0) {
            Object object = getItem(position - 1);
            SelData preContact = null;
            if (object instanceof EnterpriseContact) {
                preContact = (EnterpriseContact) object;
            } else if (object instanceof MemberData) {
                preContact = (SelData) object;
            } else if (object instanceof String) {
                // A previous item that is a string is resolved by the two-argument lookup. If this
                // yields null, `previewStr` stays "#" and an error is logged.
                preContact = ContactUtil.getCMByMid((String) object, getContactView().getCurCoId());
            }

            currentStr = getAlpha(contact.getPinyin());
            if (contact instanceof MemberData && (((MemberData) contact).isCoInfo())) {
                currentStr = "我的组织";
            }
            if (preContact != null) {
                previewStr = getAlpha(preContact.getPinyin());
                if (preContact instanceof MemberData && (((MemberData) preContact).isCoInfo())) {
                    previewStr = "我的组织";
                }
            } else {
                L.e("错误啦，需要修改");
            }

        }
        // 显示字母表头的标志
        if (position == getContactView().getHeadContacts().size()) {
            ViewUtils.showView(hold.tvBanner);
            ViewUtils.hideView(hold.vDv);
            hold.tvBanner.setText(currentStr);
        } else {
            if (!previewStr.equalsIgnoreCase(currentStr)) {
                ViewUtils.showView(hold.tvBanner);
                ViewUtils.hideView(hold.vDv);
                hold.tvBanner.setText(currentStr);
            } else {
                ViewUtils.hideView(hold.tvBanner);
                ViewUtils.showView(hold.vDv);
            }
        }
    }

    public ContactView getContactView() {
        return contactView;
    }

    public void setContactView(ContactView contactView) {
        this.contactView = contactView;
    }

    /**
     * When search indexes exist, the stored position is shifted by the ListView's header view
     * count, because ListView positions include those headers. For example, a stored 5 with 1
     * header gives 6. The common indexes are used without that shift. A section with no entry
     * returns -1.
     */
    @Override
    public int getPositionForSection(int section) {
        int index = -1;
        if ((null != getContactView().getSearchIndexs()) && (getContactView().getSearchIndexs().size() != 0)) {
            Integer pos = getContactView().getSearchIndexs().get(section);
            if (pos == null) {
                if (GlobalConstants.DEBUG_CONTACT) {
                    L.e("没有找到对应的快速索引位置，返回-1");
                }
            } else {
                if (GlobalConstants.DEBUG_CONTACT) {
                    L.e("找到对应的快速索引位置");
                }
                int count = getContactView().getLvContact().getHeaderViewsCount();
                index = pos + count;
            }
        } else {
            Integer pos = getContactView().getCommonIndexs().get(section);
            if (pos != null) {
                index = pos;
            }
        }
        return index;
    }

}
