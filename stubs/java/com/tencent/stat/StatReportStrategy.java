// Stand-in for the MTA analytics SDK's enum com.tencent.stat.StatReportStrategy, which no registry
// serves.
package com.tencent.stat;

public enum StatReportStrategy {
	INSTANT
}
