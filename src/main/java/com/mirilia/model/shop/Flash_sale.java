/*
 * Carries a flash-sale page: picture names, name, rule text, a server time string and a list of
 * LimitBuyTab tabs.
 */
package com.mirilia.model.shop;

import com.mirilia.utils.text.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
* 说明：限购主页
*/
public class Flash_sale implements Serializable {

private String PicNames;

/**
 * @return the picNames
 */
public String getPicNames()
{
	return PicNames;
}

/**
 * @param picNames the picNames to set
 */
public void setPicNames(String picNames)
{
	PicNames = picNames;
}

private String Name;

public String getName()
{
	return Name;
}

public void setName(String name)
{
	Name = name;
}

//活动规则
private String content;

public String getContent()
{
	return content;
}

public void setContent(String content)
{
	this.content = content;
}

//当前时间
private String server_time;

public String getServer_time()
{
	// Returns "0" when the value is empty or spells null in any letter case, e.g. "NULL"; the ||
	// short-circuits, so toLowerCase runs only after isEmpty reported false.
	return  StringUtils.isEmpty(server_time) || ("null".equals(server_time.toLowerCase()))? "0":server_time;
}

public void setServer_time(String server_time)
{
	this.server_time = server_time;
}

private ArrayList<LimitBuyTab> MoventList;

public ArrayList<LimitBuyTab> getMoventList()
{
	return MoventList;
}

public void setMoventList(ArrayList<LimitBuyTab> moventList)
{
	MoventList = moventList;
}

}
