package com.teldaza.hellohsk.pojo;

/**
 * Holds one task: its TaskID, Title, Description and a long Income. Because Income is a long, it
 * holds only whole numbers, and it is 0 until set.
 */
public class TaskPo {
	private String TaskID;
	private String Title;
	private String Description;
	private long Income;

	public String getTaskID() {
		return TaskID;
	}

	public void setTaskID(String taskID) {
		this.TaskID = taskID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public long getIncome() {
		return Income;
	}

	public void setIncome(long income) {
		this.Income = income;
	}
}
