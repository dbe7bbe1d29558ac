/*
 * Fills a lesson's introduction tab from an Introduction object in the fragment arguments, and
 * fills the title from the activity's intent. The preface shows the main text followed by a
 * second-language version chosen from the app language. The content area renders HTML built from
 * pipe-separated question and skill lists. A footer lists the word, phrase and practice counts.
 */
package com.teldaza.hellohsk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.Introduction;
import com.teldaza.hellohsk.utils.Utils;

public class IntroFragment extends Fragment {

    /**
     * The arguments Bundle must be set before the view is created, because onCreateView reads it
     * without a null check.
     */
    public static final String INTRODUCTION_OBJ = "INTRODUCTION_OBJ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_intro, container, false);
        TextView title = (TextView) view.findViewById(R.id.intro_tab_title);
        title.setText(getActivity().getIntent().getStringExtra("LESSON_ITEM_TITLE"));
        Bundle args = getArguments();
        Introduction introduction = (Introduction) args.getSerializable(INTRODUCTION_OBJ);
        // With no introduction in the arguments, only the title is filled and the rest of the
        // layout stays as inflated.
        if (introduction != null) {
            String lang = Utils.getLanguage(getActivity());
        	StringBuffer prefaceBuffer = new StringBuffer();
        	// Every paragraph is indented by two tabs because each newline is replaced with a
        	// newline plus two tabs, so "a\nb" becomes "\t\ta\n\t\tb".
        	prefaceBuffer.append("\t\t");
        	if (!TextUtils.isEmpty(introduction.getPreface())) {
        		prefaceBuffer.append(introduction.getPreface().replaceAll("\n", "\n\t\t"));   		
        	}
        	// English is the default second language. It is replaced by the Korean or Japanese
        	// text only when the language code is exactly "ko" or "ja".
        	String prefaceSecondLang = introduction.getPreface_En();
        	if ("ko".equals(lang)) {
        		prefaceSecondLang = introduction.getPreface_Kor();
        	} else if ("ja".equals(lang)) {
        		prefaceSecondLang = introduction.getPreface_Jep();
        	}
        	prefaceBuffer.append("\n\n").append("\t\t");
        	if (!TextUtils.isEmpty(prefaceSecondLang)) {
        		prefaceBuffer.append(prefaceSecondLang.replaceAll("\n","\n\t\t"));
        	}
        	((TextView) view.findViewById(R.id.intro_tab_preface)).setText(prefaceBuffer.toString());
        	
        	//introduction content
        	StringBuffer contentBuffer = new StringBuffer();
        	contentBuffer.append("<br><br>");
        	if (!TextUtils.isEmpty(introduction.getAsked())) {
        		contentBuffer.append("<b>").append(getResources().getString(R.string.tab_intro_common_question)).append("</b>");
        		// Questions are separated by pipes, so "A|B" renders as two lines joined by a
        		// <br>.
        		contentBuffer.append("<br>").append(introduction.getAsked().replaceAll("\\|", "<br>")).append("<br><br>");
        	}
        	if (!TextUtils.isEmpty(introduction.getSkill())) {
        		contentBuffer.append("<b>").append(getResources().getString(R.string.tab_intro_answering_skills)).append("</b>");
        		contentBuffer.append("<br>");
        		String skillsExplain = introduction.getSkill_En();
        		if ("ko".equals(lang) && introduction.getSkill_Kor() != null) {
        			skillsExplain = introduction.getSkill_Kor();
        		} else if ("ja".equals(lang) && introduction.getSkill_Jep() != null) {
        			skillsExplain = introduction.getSkill_Jep();
        		}
        		// Each skill is paired with its explanation by index. If the two lists differ in
        		// length, the extras are dropped: 3 skills with 2 explanations print only the
        		// first 2 pairs.
        		String[] skills = introduction.getSkill().split("\\|");
        		String[] skillsForeign = skillsExplain.split("\\|");
        		int length = skills.length;
        		if (skillsForeign.length < length) {
        			length = skillsForeign.length;
        		}
        		for (int i = 0; i < length; i++) {
        			contentBuffer.append(skills[i]).append("<br>");
        			contentBuffer.append(skillsForeign[i]).append("<br><br>");
        		}      		
        	}
        	TextView mainContent = (TextView) view.findViewById(R.id.intro_tab_main_content);
        	mainContent.setText(Html.fromHtml(contentBuffer.toString()));
        	
        	// number description
        	String topicsCountStr = introduction.getTopicsCount();
        	int totalCount = TextUtils.isEmpty(topicsCountStr) ? 0 : Integer.parseInt(topicsCountStr);
        	StringBuffer numDesc = new StringBuffer();
        	// Word and phrase counts appear only when they are present and above zero. The
        	// practice count is always appended last, without trailing tabs.
        	if (!TextUtils.isEmpty(introduction.getWordsCount()) && Integer.parseInt(introduction.getWordsCount()) > 0) {
        		numDesc.append(getResources().getString(R.string.tab_intro_num_desc_words)).append(introduction.getWordsCount()).append("\t\t");
        	}
        	if (!TextUtils.isEmpty(introduction.getSentencesCount()) && Integer.parseInt(introduction.getSentencesCount()) > 0) {
        		numDesc.append(getResources().getString(R.string.tab_intro_num_desc_phrases)).append(introduction.getSentencesCount()).append("\t\t");
        	}
        	numDesc.append(getResources().getString(R.string.tab_intro_num_desc_practice)).append(totalCount);
        	
        	TextView numberDesc = (TextView) view.findViewById(R.id.intro_tab_number_desc);
        	numberDesc.setText(numDesc.toString());   	
       }
       return view;	
    }
}
