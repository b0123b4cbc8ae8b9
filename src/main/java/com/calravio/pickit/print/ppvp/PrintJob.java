package com.calravio.pickit.print.ppvp;

/**
 * A print job's state as the printer reports it: currentStatus 0 idle or done, 3 printing, 4
 * stopped; when stopped, statusParam1 4 is out of paper or ribbon (statusParam2 41: it can't
 * resume) and 5 a stop that resume clears.
 */
public class PrintJob {
	public int currentStatus;
	public int statusParam1;
	public int statusParam2;
}
