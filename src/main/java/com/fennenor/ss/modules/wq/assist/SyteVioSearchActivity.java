/*
 * Combined local search over contacts and chat records, shown as one flat list of BaseData rows
 * with section headers and action rows. searchDo clears the shared selection list, then addMember
 * appends the contacts section and addTalkRecord appends the chat section, and the result is bound
 * to the adapter. Each section is cut short with a "view more" row unless its static more-flag is
 * set. Action rows carry sType 1 (network lookup), 2 (more contacts) or 3 (more chat records), and
 * onItemClick dispatches on these codes and on the row's class.
 */
package com.fennenor.ss.modules.wq.assist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedSearchActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.contact.ContactDetailActivity;
import com.fennenor.ss.modules.work.notice.NoticeMSgActivity;
import com.fennenor.ss.modules.wq.SyteVioActivity;
import com.fennenor.ss.modules.wq.msgcenter.MsgCenterActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyteVioSearchActivity extends SharedSearchActivity<BaseData> {

	/**
	 * Always this activity, set in onCreate.
	 */
	private SyteVioSearchActivity ctx;

	private SyteVioSearchAdapter adapter;

	/**
	 * 联系人模糊查询时结果过多，点击查看更多
	 */
	public static boolean bManMore = false;
	// 判断查询内容是否全为汉字的正则表达式
	private Pattern pattern;
	/**
	 * 聊天记录模糊查询时结果大于3，点击查看更多
	 */
	public static boolean bTalkMore = false;
	/**
	 * 查询语句
	 */
	public static String searchString = null;

	private List<BaseData> memberList = new ArrayList<BaseData>();
	private List<TalkListData> talkList = new ArrayList<TalkListData>();
	private List<BaseData> ecList = new ArrayList<BaseData>();
	/**
	 * Snapshot of every row addMember built, including the header and any network-lookup row; the
	 * truncated section is copied from it.
	 */
	private List<BaseData> allMembers = new ArrayList<BaseData>();

	/**
	 * 是否为正常的查询
	 */
	public boolean normalManSearch = true;
	/**
	 * When false, each of these two flags makes addMember or addTalkRecord respectively add
	 * nothing. onResume and onRestart set both back to true.
	 */
	public boolean normalTalkSearch = true;

	public String keySerachString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.showViews(this, R.id.ll_show);
		// Starts from an empty list so the adapter shows nothing until the first search.
		getSelDatas().clear();
		ctx = this;
		showView(getSelDatas());
		getAdapter().setItems(getSelDatas());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseData item = (BaseData) parent.getItemAtPosition(position);
		if (item instanceof SelData) {// 联系人
			// Header rows fall through and do nothing when tapped.
			if (!item.isSheader()) {
				if (item.isSend()) {
					// sType 1 is the network-lookup row and has no action here; sType 2 is the
					// more-contacts row.
					if (item.getsType() == 1) {
						// 网络搜索商商号，手机号
					} else if (item.getsType() == 2) {
						// 查看更多联系人
						Intent intent = new Intent(this, SyteVioSearchMoreActivity.class);
						intent.putExtra("bManMore", true);
						intent.putExtra("normalTalkSearch", false);
						intent.putExtra("keySerachString", etSearch.getText().toString());
						intent.putExtra("search_type", WorkEnum.SearchEnum.S_TALKLIST.value());
						startActivity(intent);
					}
				} else {
					if (item instanceof EnterpriseContact) {
						final Intent newIntent = new Intent(this, ContactDetailActivity.class);
						newIntent.putExtra("contact", (EnterpriseContact) item);
						newIntent.putExtra("param_coid", item.getgCoId());
						startActivityForResult(newIntent, 100);
					}
				}
			}
		} else {// 聊天记录
			// Any row that is not a SelData is treated as a chat record.
			final TalkListData talkData = ((TalkListData) item);
			if (talkData.isSend() && talkData.getsType() == 3) {
				// 聊天记录更多
				Intent intent = new Intent(this, SyteVioSearchMoreActivity.class);
				intent.putExtra("bTalkMore", true);
				intent.putExtra("normalManSearch", false);
				intent.putExtra("keySerachString", etSearch.getText().toString());
				intent.putExtra("search_type", WorkEnum.SearchEnum.S_TALKLIST.value());
				startActivity(intent);
			} else {
				// Chat records route by business type: notices and the two message-center types
				// have their own screens, and every other type goes to
				// SyteVioActivity.itemClickDo.
				if (talkData.getBusiness_type() == EnumDataTwo.MsgBusinessType.NOTICE.value()) {
					ctx.startToActivity(NoticeMSgActivity.class);
				} else if (talkData.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_WEBO.value()
						|| talkData.getBusiness_type() == EnumDataTwo.MsgBusinessType.MSG_CENTER.value()) {
					Intent intent = new Intent(ctx, MsgCenterActivity.class);
					ctx.startActivity(intent);
				} else {
					SyteVioActivity.itemClickDo(talkData, this);
				}
			}
		}
	}

	@Override
	public void searchDo() {
		super.plSearch.setmListLoadMore(false);
		// Kept in a static field because filterTalkDatas compares titles against it.
		searchString = etSearch.getText().toString();
		getSelDatas().clear();
		// Order matters here: contacts are appended before chat records. addMember's size check
		// must see only the freshly cleared list plus its own rows.
		addMember(bManMore);
		addTalkRecord(bTalkMore);
		showView(getSelDatas());
		if (StrUtil.listIsNull(getSelDatas())) {
			L.toastShort("没有搜到任何数据！");
		}
		getAdapter().setItems(getSelDatas());
	}

	/**
	 * 获取查询到的聊天记录数据
	 */
	private void addTalkRecord(boolean bTalkMore) {
		if (normalTalkSearch) {
			List<TalkListData> tmpList = new ArrayList<TalkListData>();
			tmpList = getDbUtil().findAllByWhere(TalkListData.class,
					GlobalUtil.getSerKey(WorkEnum.SearchEnum.S_TALKLIST.value(), etSearch.getText().toString()));
			filterTalkDatas(tmpList);
			talkList.clear();
			// The chat header is added only when the filtered query returned records.
			if (StrUtil.listNotNull(tmpList)) {
				addHeader("聊天记录");
				for (int i = 0; i < tmpList.size(); i++) {
					TalkListData ed = tmpList.get(i);
					talkList.add(ed);
				}
			}
			// For example, seven records with bTalkMore false give the header, records 0 to 2 and
			// one more-row of sType 3.
			if (!bTalkMore && talkList.size() > 3) {
				getSelDatas().add(talkList.get(0));
				getSelDatas().add(talkList.get(1));
				getSelDatas().add(talkList.get(2));
				addEndTalkMore("聊天记录");
			} else {
				getSelDatas().addAll(talkList);
			}
		}
	}

	// 剔除不符合条件的数据
	private void filterTalkDatas(List<TalkListData> tmpList) {
		// For each record, looks up one MsgData whose friend_id equals the record's business id. A
		// voice record stays only if its own title contains searchString, and a link record only
		// if the title in the message's JSON content does. All other records, and records with no
		// MsgData, are kept.
		MsgData md;
		String content;
		for (int i = 0; i < tmpList.size(); i++) {
			TalkListData item = tmpList.get(i);
			md = ctx.getDbUtil().findTopByWhere(MsgData.class,
					"friend_id = '" + item.getBusiness_id() + "'");
			if (md != null)
				if (md.getType() == EnumData.MsgTypeEnum.VOICE.value()) {
					String title = item.getTitle();
					content = searchString;
					if (!title.contains(content)) {
						tmpList.remove(item);
						// Steps back because remove shifts the next record into slot i.
						i--;
					}
				} else if (md.getType() == EnumData.MsgTypeEnum.LINK.value()) {
					try {
						LinksData linksData = JSON.parseObject(md.getContent(), LinksData.class);
						String title = linksData.getTitle();
						content = searchString;
						if (!title.contains(content)) {
							tmpList.remove(item);
							i--;
						}
					} catch (JSONException e) {
						// Content that fails to parse leaves the record in the list.
						e.printStackTrace();
					}
				}

		}

	}

	/**
	 * 获取查询到的联系人数据
	 */
	private void addMember(boolean bManMore) {
		if (normalManSearch) {
			List<EnterpriseContact> contactList = new ArrayList<EnterpriseContact>();
			// Matches only when the whole input is CJK ideographs in the u4e00 to u9fa5 range, or
			// is empty, since the class is starred. For any other input the network-lookup row
			// goes first, unless the more-flag is set.
			pattern = Pattern.compile("^[\u4e00-\u9fa5]*$");
			Matcher matcher = pattern.matcher(etSearch.getText().toString());

			if (!matcher.find() && !bManMore) {
				addEndNet(etSearch.getText().toString());
			}

			// 从本地数据库获取联系人数据
			contactList = getDbUtil().findAllByWhere(EnterpriseContact.class,
					GlobalUtil.getSerKey(WorkEnum.SearchEnum.S_CONTACT.value(), etSearch.getText().toString()));
			List<MemberData> list = getDbUtil().findAllByWhere(MemberData.class,
					GlobalUtil.getSerKey(WorkEnum.SearchEnum.S_MEMBER.value(), etSearch.getText().toString()));
			// The contacts header is added when either the contact query or the member query found
			// rows. EnterpriseContact rows come before MemberData rows.
			if (StrUtil.listNotNull(list) || StrUtil.listNotNull(contactList)) {
				addHeader("通讯录");
				for (int i = 0; i < contactList.size(); i++) {
					// 所有的联系人
					EnterpriseContact tmpContact = (EnterpriseContact) contactList.get(i);
					if (tmpContact != null) {
						getSelDatas().add(tmpContact);
					}
				}
				for (int i = 0; i < list.size(); i++) {
					// 所有的联系人
					SelData selData = (SelData) list.get(i);
					getSelDatas().add(selData);
				}
				// 所有的联系人数据
				allMembers.clear();
				allMembers.addAll(getSelDatas());

				// With more than five rows and no more-flag, the section is cut back to its first
				// four or five rows, header and network row included.
				if (!bManMore && allMembers.size() > 5 && StrUtil.listNotNull(allMembers)) {
					getSelDatas().clear();
					if (matcher.find()) {
						getSelDatas().add(allMembers.get(0));
						getSelDatas().add(allMembers.get(1));
						getSelDatas().add(allMembers.get(2));
						getSelDatas().add(allMembers.get(3));
					} else {
						getSelDatas().add(allMembers.get(0));
						getSelDatas().add(allMembers.get(1));
						getSelDatas().add(allMembers.get(2));
						getSelDatas().add(allMembers.get(3));
						getSelDatas().add(allMembers.get(4));
					}
				}

			}
			// Counts every row in the list so far, header and network row included, since chat
			// rows are appended only later. A section cut to five rows, for example, is followed
			// by the more-contacts row.
			if (!bManMore && getSelDatas().size() > 4) {
				addEndMore("联系人");
			}
		}
	}

	private void addHeader(String string) {
		SelData meData = new SelData();
		meData.setStitle(string);
		meData.setSheader(true);
		// Inserting at index size appends the header at the end.
		getSelDatas().add(getSelDatas().size(), meData);
	}

	protected void addEndNet(String title) {
		SelData ememberData = new SelData();
		ememberData.setSend(true);
		ememberData.setSheader(false);
		// The sType codes 1, 2 and 3 set here and in the next two methods are the ones onItemClick
		// checks.
		ememberData.setsType(1);
		ememberData.setStitle("网络查找商商号/手机号：" + title);
		getSelDatas().add(ememberData);
	}

	protected void addEndMore(String title) {
		SelData ememberData = new SelData();
		ememberData.setSend(true);
		ememberData.setsType(2);
		ememberData.setStitle("查看更多" + title);
		ememberData.setSheader(false);
		getSelDatas().add(ememberData);
	}

	protected void addEndTalkMore(String title) {
		TalkListData ememberData = new TalkListData();
		ememberData.setSend(true);
		ememberData.setSheader(false);
		ememberData.setsType(3);
		ememberData.setStitle("查看更多" + title);
		getSelDatas().add(ememberData);
	}

	@Override
	public SharedSearchAdapter<BaseData> getAdapter() {
		if (adapter == null) {
			adapter = new SyteVioSearchAdapter(this);
		}
		return adapter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets on every return to this screen, so the next search runs both queries again and
		// truncates both sections.
		SyteVioSearchActivity.bManMore = false;
		SyteVioSearchActivity.bTalkMore = false;
		normalManSearch = true;
		normalTalkSearch = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SyteVioSearchActivity.bManMore = false;
		SyteVioSearchActivity.bTalkMore = false;
		normalManSearch = true;
		normalTalkSearch = true;
	}
}
