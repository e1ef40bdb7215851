/*
 * Describes one operator lookup request (organization, material, material group and material type)
 * plus the operator, person and group filled in when a strategy matches. Equality and hash code
 * use only the four request fields. Two requests that differ only in their matched results are
 * therefore the same set element, which lets MaterialOperatorHelper add updated requests to a
 * HashSet without duplicates.
 */
package kd.scm.pssc.common.helper;

import java.util.Objects;

/**
 * 物料经办人请求及匹配结果：组织+物料+物料分组+物料类型决定一次请求
 *
 */
public class MaterialOperatorInfo {

	private Long orgid;

	/**
	 * Material and group IDs are nullable; a request whose ID for its type is null never matches a
	 * strategy in MaterialOperatorHelper.
	 */
	private Long materialid;

	private Long materialgroupid;

	/** 1 物料，2 品类 */
	private int materialtype;

	/** 匹配的经办人（业务员） */
	private long operatorid;

	/** 经办人对应的用户 */
	private long personid;

	/** 经办人所在业务组 */
	private long operatorgroupid;

	public Long getOrgid() {
		return orgid;
	}

	public void setOrgid(Long orgid) {
		this.orgid = orgid;
	}

	public Long getMaterialid() {
		return materialid;
	}

	public void setMaterialid(Long materialid) {
		this.materialid = materialid;
	}

	public Long getMaterialgroupid() {
		return materialgroupid;
	}

	public void setMaterialgroupid(Long materialgroupid) {
		this.materialgroupid = materialgroupid;
	}

	public int getMaterialtype() {
		return materialtype;
	}

	public void setMaterialtype(int materialtype) {
		this.materialtype = materialtype;
	}

	public long getOperatorid() {
		return operatorid;
	}

	public void setOperatorid(long operatorid) {
		this.operatorid = operatorid;
	}

	public long getPersonid() {
		return personid;
	}

	public void setPersonid(long personid) {
		this.personid = personid;
	}

	public long getOperatorgroupid() {
		return operatorgroupid;
	}

	public void setOperatorgroupid(long operatorgroupid) {
		this.operatorgroupid = operatorgroupid;
	}

	/**
	 * Changing any of the four request fields after the object is in a HashSet changes its hash
	 * and makes it unreachable there.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MaterialOperatorInfo)) {
			return false;
		}
		MaterialOperatorInfo other = (MaterialOperatorInfo) obj;
		return Objects.equals(orgid, other.orgid) && Objects.equals(materialid, other.materialid)
				&& Objects.equals(materialgroupid, other.materialgroupid) && materialtype == other.materialtype;
	}

	@Override
	public int hashCode() {
		return Objects.hash(orgid, materialid, materialgroupid, materialtype);
	}
}
