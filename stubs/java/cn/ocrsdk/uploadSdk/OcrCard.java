// Stands in for the OCR SDK's cn.ocrsdk.uploadSdk.OcrCard: the fields of a recognised card.
package cn.ocrsdk.uploadSdk;

public class OcrCard {
    public String name, cname, duty, email, fax, fields, mobile1, mobile2, tel1, website, address;
}
