/*
 * Shows a user profile header built from an EnterpriseContact: avatar, name, number and a gender
 * icon. The constructor stores the contact, then initView inflates user_headbaseview and
 * getHeadView calls initInfo to bind it. update swaps in another contact and binds it again into
 * the same views. A null contact binds nothing.
 */
package com.fennenor.ss.component.view.tip;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.CommonImageView;

/**
 * 用户资料头
 */

public class UserHeadView extends LinearLayout { 

	private CommonImageView iv_logo; // 用户头像
	private TextView tv_name;
	private TextView tv_no;
	private ImageView  ivSex; 
	private SharedTitleActivity ctx;
	private EnterpriseContact enterpriseContact;

	public UserHeadView(SharedTitleActivity ctx) { 
		this(ctx, null, null);
	}
	
	public UserHeadView(SharedTitleActivity ctx, EnterpriseContact com ) { 
		this(ctx, null, com);
	}
	
	/**
	 * The contact must be stored before initView, because getHeadView calls initInfo, which reads
	 * it.
	 */
	public UserHeadView(SharedTitleActivity ctx, AttributeSet attrs, EnterpriseContact com ) { 

		super(ctx, attrs);
		this.ctx = ctx;
		enterpriseContact = com; 

		initView();
	} 
	 
	private View getHeadView() {
		View headView = LayoutInflater.from(ctx).inflate(	R.layout.user_headbaseview, null);

		tv_name = (TextView) headView.findViewById(R.id.tvName);
		tv_no = (TextView) headView.findViewById(R.id.tvNo);

		iv_logo = (CommonImageView) headView.findViewById(R.id.ivHead);
		ivSex = (ImageView) headView.findViewById(R.id.ivSex);
 
		initInfo();
		return headView;
	}
	
	/**
	 * Reuses the views that already exist, so fields that are empty in the new contact keep the
	 * previous contact's text.
	 */
	public void update(EnterpriseContact ec){
		this.enterpriseContact = ec;
		initInfo();
	}

	/**
	 * 更新信息
	 */
	public void initInfo() {
 
		// Each call sets a new avatar listener in place of the old one.
		if (enterpriseContact != null) {
			iv_logo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					// Reads the field when clicked, so after update the picture shown is the
					// current contact's logo.
					XUtil.viewPicture(ctx, enterpriseContact.getmLogo());
				}
			});
			 
			GlobalUtil.loadAvatar(ctx, enterpriseContact.getmLogo(), iv_logo);

			String coName = "";
			String coNo = "";

			if (StrUtil.notEmptyOrNull(enterpriseContact.getmName())) {
				coName = enterpriseContact.getmName();
			}

			if (StrUtil.notEmptyOrNull(enterpriseContact.getNo())) {
				coNo = enterpriseContact.getNo();
			}

			if (StrUtil.notEmptyOrNull(coName)) {
				tv_name.setText(coName);
			}

			if (StrUtil.notEmptyOrNull(coNo)) {
				// For example, number "8899" is shown as "商商号: 8899".
				tv_no.setText("商商号: " + coNo);
			}
			
			// Gender is unboxed and compared with the enum orders; any other value leaves the icon
			// as it was.
			if(enterpriseContact.getSex() != null){
				if (enterpriseContact.getSex() == EnumData.GenderEnum.MALE.order()) {
					ivSex.setImageResource(R.drawable.icon_me_man);
				} else if (enterpriseContact.getSex() == EnumData.GenderEnum.FEMALE.order()) {
					ivSex.setImageResource(R.drawable.icon_me_woman);
				}
			}
		}
	}

	public void initView() {
		// Added with no explicit layout params, unlike the other header views.
		addView(getHeadView());
	}
}
