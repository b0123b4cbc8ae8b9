package com.calravio.pickit.print.ppvp;

public class PrintJob {
	public int currentStatus;
	public int statusParam1;
	public int statusParam2;
}
