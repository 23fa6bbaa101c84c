/*
 * Wraps a dotted numeric version string and orders versions part by part as integers, padding the
 * shorter one with zeros, so "1.10" sorts after "1.9" and "1.0" equals "1".
 */
package com.lanteria.gumsabba.util;

public class Version implements Comparable<Version> {

	private String version;

	// 버전정보를 갖고오는 함수
	public final String get() {
		return this.version;
	}

	/**
	 * Accepts only digits separated by single dots, such as "2" or "1.0.3"; null, "", "1." or "v1"
	 * throw IllegalArgumentException.
	 */
	public Version(String version) {
		if (version == null)
			throw new IllegalArgumentException("Version can not be null");
		if (!version.matches("[0-9]+(\\.[0-9]+)*"))
			throw new IllegalArgumentException("Invalid version format");

		this.version = version;
	}

	@Override
	public int compareTo(Version that) {
		// Any version sorts above null.
		if (that == null)
			return 1;

		String[] thisParts = this.get().split("\\.");
		String[] thatParts = that.get().split("\\.");
		int length = Math.max(thisParts.length, thatParts.length);

		for (int i = 0; i < length; i++) {
			int thisPart = i < thisParts.length ? Integer
					.parseInt(thisParts[i]) : 0;
			int thatPart = i < thatParts.length ? Integer
					.parseInt(thatParts[i]) : 0;

			if (thisPart < thatPart)
				return -1;

			if (thisPart > thatPart)
				return 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object that) {
		// 주소값이 같은지 확인
		if (this == that)
			return true;

		// null이면 false
		if (that == null)
			return false;

		// 다른 클래스일 경우 false
		if (Version.class != that.getClass())
			return false;

		return this.compareTo((Version) that) == 0;
	}

	@Override
	public int hashCode() {
		// Trailing zero parts are skipped and parts are hashed as integers, matching equals.
		String[] parts = this.get().split("\\.");
		int end = parts.length;
		while (end > 0 && Integer.parseInt(parts[end - 1]) == 0)
			end--;
		// For "1.2.0" the loop covers 1 and 2: 31*1+1 = 32, then 31*32+2 = 994.
		int hash = 1;
		for (int i = 0; i < end; i++)
			hash = 31 * hash + Integer.parseInt(parts[i]);
		return hash;
	}
}
