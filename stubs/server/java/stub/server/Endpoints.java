// Stands in for the company server's endpoint list: path, kind (L list, D detail, A add/save, U update, X delete,
// S submit, P approve, F file upload, C count, Z refused), entity, then options: k=list key, id=arg:recordField,
// f=reply fields (out:src|alt, out:@entity.field(key/match), out=literal, out[]), r=required, s=set on save,
// sc=scope (mine, flag, flag01, minesh, todo, eq:field/arg), ret=reply keys for the new id, w=wrap, u=unique,
// x=extra top-level keys, d=date filter arg/field/len, arg/startField/endField or fromArg,toArg/field (either end may be empty).
// m=search keys meaning another record field (arg:field contains, arg=field equals; field may be @entity.field(key)); entity a|b: a detail found in either.
package stub.server;

class Endpoints {
	static final String CARD = "isSelf,cardsId,cardsGroupId,nickName,userPost,companyName,phone,email,companyTel,companyFax,homePage,locationx,locationy,locationName,"
			+ "cardsMicImgUrl,createDate,cardsImgUrl,cardsOther,attentAccount,attentEmployeeName,phone2,businessProposition,businessMicImgUrl1,businessMicImgUrl2,"
			+ "businessMicImgUrl3,businessMicImgUrl4,businessMicImgUrl5,businessImgUrl1,businessImgUrl2,businessImgUrl3,businessImgUrl4,businessImgUrl5,ownerAccount,notes";
	static final String CUST = "Owner:ownername,permiss=Y,source:@sourceList.source(sourceid/sourceid),employees:@employeesList.employees(employeesid/employeesid),"
			+ "grade:@gradeList.grade(gradeid/gradeid),industry:@companyIndustryList.industry(industryid/industryid),property:@companyPropertyList.property(propertyid/propertyid)";
	static final String OPTS = "x=companyPropertyList,sourceList,companyIndustryList,gradeList,employeesList";
	static final String PROJ = "name:projectname,projectName:projectname,clientele:clientelename,projectamount:money,projectAmount:money,projectProcess:process,"
			+ "expiredate:protectionPeriodDate,periodDate:protectionPeriodDate,projectdesc:describe,owner:ownername,isinfo=true,permiss=Y,resResult:state,"
			+ "projectid:id,orginOwnerName:ownername,orginOwnerId:ownerId,checker:@employee.name(approver),customerId:clienteleid,customername:clientelename,"
			+ "isNeedApproveProject=1,contact[],scale[],productList:scale[],approveRecord[],updaterecord[],feeApplyrecord[],policyApplyrecord[],"
			+ "projectChangerecord[],projectContinuerecord[],projectApprovalrecord[],createTime:createDate,protectionPeriodDate,schedule:state";
	static final String PM = "m=name:projectname,clientele:clientelename,projectprocess=process,state=projectstate,applicationstate=applicationState";
	static final String REQ = "s=state:待提交;resResult:待提交;applicationState:待提交";
	static final String RPT = "describe:reportContent,contentNext:reportContentNext,reportContentNext,reportProjectList:projectList[],reportcreatedate:createDate,"
			+ "projectname:@project.projectname(projectId),projectId,shareemployee,createname:ownername,creatorName:ownername,commentsList:commentList[],shareList[],level,isCreator=1";

	static final String[] TABLE = {
			"head-ClientLogin-bindIbuPush A pushBind",
			"head-Account-agreeToCom A agree",
			"opinion-Opinion-addOpinion A opinion r=comment",
			"projectChange-ProjectChange-getEmployeeList100 L employee f=departmentName",
			// customers and contacts
			"customer-Customer-getPersonClienteleList L customer sc=flag f=" + CUST + " " + OPTS,
			"customer-Customer-searchPersonClienteleList L customer sc=flag f=" + CUST + " " + OPTS,
			"customer-Customer-addPersonClientele A customer r=company u=company",
			"customer-Customer-getClienteleInfo D customer f=" + CUST,
			"customer-Customer-updateClienteleInfo U customer",
			"customer-Customer-deleteClienteleInfo X customer",
			"customer-Customer-shareClient U customer",
			"customer-Customer-getClientBusinessList L project sc=eq:clienteleid/id k=custBusiItem f=project_name:projectname,project_amount:money,project_process:process,employee_name:ownername,create_date:createDate,project_id:id",
			"customer-Customer-getClientLinkman L linkman sc=eq:customerId/id k=linkmanItem f=linkname:name,phone:mobilephone|telephone",
			"linkman-Linkman-getContactList L linkman sc=flag01 f=company:@customer.company(customerId),phone:mobilephone|telephone",
			"linkman-Linkman-searchContactList L linkman m=employeename:name,customerid=customerId,customername:@customer.company(customerId) f=company:@customer.company(customerId),phone:mobilephone|telephone",
			"linkman-Linkman-getContactByCustomerList L linkman sc=eq:customerId/customerId f=phone:mobilephone|telephone,imageUrl:imgurl",
			"linkman-Linkman-getClienteleInfo D linkman f=customerid:customerId,customername:@customer.company(customerId),imgurl,areacode",
			"linkman-Linkman-saveOrUpdatePersonClientele A linkman r=name",
			// products
			"productInfo-ProductInfo-getProductBaseList L product x=productType",
			"productInfo-ProductInfo-searchProductBaseList L product x=productType m=goodsname:productName",
			"productInfo-ProductInfo-getProductBaseInfo D product|factoryProduct f=rolelist[],typeName,downloadImage,productCode,manufacturer:manufacturer|companyName,"
					+ "productStock:productStock|stock,description,specificationModel,unitPrice:unitPrice|price,supplier:supplier|companyName,costprice,commissionratio",
			"productGrant-ProductGrant-getProductGrantList L factoryProduct",
			"order-ProductOrder-getProductList L product f=productId:id,unitPrice:price,productStock:stock",
			// projects and sales chances
			"project-Project-addProjectRecordInfo A project r=projectname " + REQ + ";process:0;flagForProject:2;projectcode:@id;projectstate:进行中;protectionPeriodDate:@now",
			"project-Project-getProjectRecordList L project sc=flag f=" + PROJ,
			"project-Project-searchProjectRecordList L project sc=flag " + PM + " f=" + PROJ,
			"project-Project-getProjectRecordInfo D project f=" + PROJ,
			"project-Project-updateProjectRecordInfo U project id=projectId:id",
			"project-Project-doSubmit S project",
			"project-Project-getProjectRecordTodoList L project sc=todo f=" + PROJ,
			"project-Project-searchProjectReportList L project sc=todo m=name:projectname,applicationstate=applicationState f=" + PROJ,
			"project-Project-getProjectRecordToApporInfo D project f=" + PROJ,
			"project-Project-toApporveProjectReport P project",
			"project-Project-delete X project id=projectId:id",
			"sale-Sale-salesChancedelete X project id=projectId:id",
			"sale-Sale-getSalesChanceList L project sc=flag f=" + PROJ,
			"sale-Sale-searchSalesChanceList L project sc=flag d=updateDateA,updateDateB/updateTime " + PM + " f=" + PROJ,
			"sale-Sale-findByOwnerId L project sc=mine f=" + PROJ,
			"sale-Sale-getSalesChanceInfo D project f=" + PROJ,
			"sale-Sale-updateSalesChance U project",
			"sale-Sale-updateSalesChanceState U project",
			"sale-Sale-getReportByProject L daily sc=eq:projectId/projectId k=dailyreports f=" + RPT,
			"cost-Cost-getProject L project sc=mine f=" + PROJ,
			"projectChange-ProjectChange-getProject L project sc=flag f=" + PROJ,
			"policy-Policy-getProjectProduct D project id=projectid:id f=custoomername:clientelename,items:scale[]",
			// cost requests
			"cost-Cost-getCostType L costType k=categorys",
			"cost-Cost-addCostRequest A cost r=projectid,reqmoney " + REQ + ";name:@project.projectname(projectid);money:@reqmoney;category:@costType.category(categoryid/categoryid)",
			"cost-Cost-getCostRequestList L cost sc=mine",
			"cost-Cost-getSearchCostRequestList L cost sc=mine",
			"cost-Cost-deleteCost X cost",
			"cost-Cost-getCostRequestInfo D cost f=approveRecord[],billcode:id",
			"cost-Cost-updateCostRequest U cost id=feeapplyid:id s=name:@project.projectname(projectid);money:@reqmoney;category:@costType.category(categoryid/categoryid)",
			"cost-Cost-doSubmit S cost",
			"cost-Cost-getCostTodoList L cost sc=todo",
			"cost-Cost-getSearchCostTodo L cost sc=todo m=applicationstate=applicationState",
			"cost-Cost-getCostToApporInfo D cost f=approveRecord[],billcode:id",
			"cost-Cost-toApporveCost P cost",
			// payment-term requests
			"policy-Policy-addPolicyApply A policy r=projectid " + REQ + ";name:@project.projectname(projectid);policyDetail:@projectProduct;failurestate:",
			"policy-Policy-saveOrUpdatePolicyApply A policy id=policyid:id " + REQ + ";name:@project.projectname(projectid);policyDetail:@projectProduct",
			"policy-Policy-getPolicyRequestList L policy sc=mine f=failurestate",
			"policy-Policy-getSearchPolicyApplicyList L policy sc=mine f=failurestate",
			"policy-Policy-getPolicyApplyInfo D policy f=policyDetail[],approveRecord[],failurestate",
			"policy-Policy-doSubmit S policy",
			"policy-Policy-getPolicyTodoList L policy sc=todo",
			"policy-Policy-getSearchPolicyTodo L policy sc=todo m=applicationstate=applicationState",
			"policy-Policy-getPolicyToApporInfo D policy f=policyDetail[],approveRecord[],billcode:id",
			"policy-Policy-toApporvePolicy P policy",
			// owner-change requests
			"projectChange-ProjectChange-addProjectChange A change r=projectid,ownerid " + REQ
					+ ";name:@project.projectname(projectid);ownername:@employee.name(ownerid);orginownerid:@orginOwnerId;orginownername:@orginOwnerName;changeReason:@purpose",
			"projectChange-ProjectChange-saveOrUpdateProjectChange A change id=changeid:id " + REQ
					+ ";name:@project.projectname(projectid);ownername:@employee.name(ownerid);orginownerid:@orginOwnerId;orginownername:@orginOwnerName;changeReason:@purpose",
			"projectChange-ProjectChange-changeList L change sc=mine x=username,userid",
			"projectChange-ProjectChange-seachChangeList L change sc=mine x=username,userid",
			"projectChange-ProjectChange-getChangeInfo D change f=approveRecord[]",
			"projectChange-ProjectChange-doSubmit S change",
			"projectChange-ProjectChange-changeTodoList L change sc=todo",
			"projectChange-ProjectChange-searchChangeTodo L change sc=todo m=applicationstate=applicationState",
			"projectChange-ProjectChange-getChangeToApporInfo D change f=creator:proposer,approveRecord[]",
			"projectChange-ProjectChange-toApporveChange P change",
			// extension requests
			"projectContinue-ProjectContinue-addProjectContinue A continue r=projectid,toDate " + REQ + ";name:@project.projectname(projectid);projectname:@project.projectname(projectid);toDate:@day.toDate",
			"projectContinue-ProjectContinue-saveOrUpdateProjectContinue A continue id=continueid:id " + REQ + ";name:@project.projectname(projectid);projectname:@project.projectname(projectid);toDate:@day.toDate",
			"projectContinue-ProjectContinue-getProjectContinueList L continue sc=mine",
			"projectContinue-ProjectContinue-searchProjectContinueList L continue sc=mine",
			"projectContinue-ProjectContinue-getProjectContinueInfo D continue f=approveRecord[]",
			"projectContinue-ProjectContinue-doSubmit S continue",
			"projectContinue-ProjectContinue-getProjectContinueTodoList L continue sc=todo f=todate:toDate",
			"projectContinue-ProjectContinue-searchProjectContinueTodoList L continue sc=todo m=applicationstate=applicationState f=todate:toDate",
			"projectContinue-ProjectContinue-getProjectContinueToApporInfo D continue f=projectcode:@project.projectcode(projectid),approveRecord[]",
			"projectContinue-ProjectContinue-toApporveProjectContinue P continue",
			// schedules and work reports
			"daily-Daily-addDailyReport A daily r=reportTitle s=reportstartdate:@strStartDate;reportenddate:@strEndDate;reportStartDate:@strStartDate;reportEndDate:@strEndDate;"
					+ "describe:@reportContent;projectName:@project.projectname(projectId);customerName:@customer.company(customerId);behFlowId:@id;reportId:@id ret=reportId,behFlowId",
			"daily-Daily-getDailyReportList L daily sc=minesh d=keyword/reportstartdate/10 k=dailyreports f=" + RPT,
			"daily-Daily-searchDailyReportList L daily d=reportDate/reportstartdate/10 k=dailyreports f=" + RPT,
			"daily-Daily-getDailyReportListForAttendance L daily sc=eq:ownerId/userId d=month/reportstartdate/7 k=dailyreports f=" + RPT,
			"daily-Daily-getDailyInfo D daily f=toshare:shareemployee,openflag,customerId,reportDailyCtype," + RPT,
			"daily-Daily-removeDailyReport X daily id=reportId:id",
			"weekly-Weekly-addWeeklyReport A weekly s=reportstartdate:@weekstart.reportDate;reportenddate:@weekend.reportDate;reportStartDate:@weekstart.reportDate;reportEndDate:@weekend.reportDate",
			"weekly-Weekly-getWeeklyReportList L weekly sc=mine d=weekreporttime/reportstartdate/reportenddate k=weeklyreports x=isedit f=" + RPT,
			"weekly-Weekly-searchWeeklyReportList L weekly d=reportDate/reportstartdate/reportenddate sc=eq:ownerId/employeeId k=weeklyreports x=isedit f=" + RPT,
			"weekly-Weekly-getWeeklyInfo D weekly f=" + RPT,
			"month-Month-addMonthlyReport A monthly s=reportmonth:@month.reportDate;reportStartDate:@month.reportDate;reportEndDate:@month.reportDate",
			"month-Month-getMonthlyReportList L monthly sc=mine d=monthreporttime/reportmonth/7 k=monthreports x=isedit f=" + RPT,
			"month-Month-searchMonthlyReportList L monthly d=reportDate/reportmonth/7 sc=eq:ownerId/employeeId k=monthreports x=isedit f=" + RPT,
			"month-Month-getMonthlyInfo D monthly f=" + RPT,
			// attendance
			"attendance-Attendance-addAttendance A attendance r=locationInfo s=createdatetime:@now;attendanceid:@id;employee_name:@myname;note:;img_url:;micimg_url:",
			"attendance-Attendance-addAttendanceNote U attendance",
			"attendance-Attendance-updateImg F attendance id=attendanceid:id",
			// meetings, customer care, SMS templates
			"meeting-Meeting-addSmallMetting A meeting r=title s=dateline:@now;flag:0;content:@describe;createname:@myname",
			"meeting-Meeting-getSmallMeetingList L meeting",
			"meeting-Meeting-searchSmallMeetingList L meeting",
			"meeting-Meeting-getSmallMeetingInfo D meeting f=discuss[],receiver[]",
			"meeting-Meeting-delAssigneeMeeting X meeting",
			"customercare-Customercare-sendSms A customercare r=content s=sendTime:@now",
			"customercare-Customercare-getCustomercareList L customercare sc=mine",
			"customercare-Customercare-searchCustomercareList L customercare sc=mine",
			"shortMessage-ShortMessage-getShortMessageList L smsTemplate k=list x=groups",
			"shortMessage-ShortMessage-searchShortMessageList L smsTemplate k=list x=groups",
			// sales data and plans
			"sale-Sale-addSaleData A saledata r=customername",
			"sale-Sale-updateSaleData U saledata",
			"sale-Sale-getSaleDataList L saledata sc=flag f=projectAmount:projectamount,contractDetail:contractdetail",
			"sale-Sale-searchSalesDataList L saledata sc=flag f=projectAmount:projectamount,contractDetail:contractdetail",
			"sale-Sale-getSaleDataInfo D saledata f=receiptList[],projectProductList[]",
			"sale-Sale-getSalesPlanList L saleplan sc=flag k=records f=totalprice:contractamount,gathering:receivableamount,plancycle:planmonth,saleman:employeename",
			"sale-Sale-getSearchSalesPlan L saleplan sc=flag k=records f=totalprice:contractamount,gathering:receivableamount,plancycle:planmonth,saleman:employeename",
			"sale-Sale-getSalesPlanInfo D saleplan",
			// cards and favourites
			"mmUser-MmCards-saveOrUpdateCards A card id=cardsId ret=cardsId",
			"mmUser-MmCards-updateMmCardsToSelf U card id=cardsId s=isSelf:1;cardsGroupId:000",
			"mmUser-MmCards-deleteMmCards U card id=cardsId s=deleted:1",
			"mmUser-MmCards-deleteExchangeCards U card id=cardsId s=deleted:1",
			"mmUser-MmCards-UpdateExchangeCards U card id=cardsId",
			"mmUser-MmCards-uploadCardsFileById F card id=cardsId",
			"mmUser-MmCards-addMmCardsToAttentAccount U card id=cardsId",
			"mmUser-MmCards-cancelMmCardsAttent U card id=cardsId s=attentAccount:;attentEmployeeName:",
			"mmUser-MmCards-getCardsDetailById D card id=cardsId f=" + CARD,
			"mmUser-MmCards-getCardsDetailByAttentAccount D card id=attentAccount f=" + CARD,
			"mmUser-MmCards-getCardsGroupList L cardGroup sc=mine",
			"mmUser-MmCards-addCardsGroup A cardGroup id=cardsGroupId r=cardsGroupName ret=cardsGroupId",
			"mmUser-MmCards-deleteCardsGroup X cardGroup id=cardsGroupId",
			"mmUser-MmUser-mmAddFavorites A fav id=favoritesId ret=favoritesId s=state:1;account:@me;favoritesValue:@str.favoritesValue",
			"mmUser-MmUser-getFavoritesList L fav sc=mine",
			"mmUser-MmUser-mmDeleteFavorites X fav id=favoritesId",
			// OA workflow and notices
			"workflow-Workflow-addOrUpdateWorkflow A workflow r=items ret=workflowId",
			"workflow-Workflow-getWorkflowInfo D workflow f=fileList[],handleList[],circularIds[]",
			"workflow-Workflow-uploadWorkflowFileById F workflow id=workflowId:id",
			"workflow-Workflow-uploadWorkflowHandleFileById F workflow id=workflowId:id",
			"workflow-Workflow-addDispatch A dispatch r=items ret=dispatchId",
			"workflow-Workflow-uploadDispatchFileById F dispatch id=dispatchId:id",
			// orders and data packages
			"order-ProductOrder-save A order id=orderId r=projectProductList ret=orderId s=stateFlag:1;orderType:0",
			"order-ProductOrder-getProductOrderList L order",
			"adcservice-NgecService-getFlowsList L flowPackage",
			"adcservice-NgecService-getFlowsProductList L flowPackage",
			"adcservice-NgecService-saveNgecFlowOrder A flowOrder id=orderNo ret=orderNo s=state:0;account:@me",
			"adcservice-NgecService-getNgecFlowOrderList L flowOrder sc=mine",
			"adcservice-NgecService-getNgecFlowOrderDetailByNo D flowOrder id=orderNo",
			"adcservice-NgecService-deleteFlowOrder X flowOrder id=orderNo",
			"adcservice-NgecService-updateFlowOrderPayState Z flowOrder",
			"adcservice-NgecService-returnPayRequest Z flowOrder",
	};
}
