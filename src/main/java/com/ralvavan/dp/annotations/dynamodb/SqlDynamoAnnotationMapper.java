/*
 * Keeps the generic SQL annotation mapping but creates DynamoAnnotationRepository.Annotation
 * beans, the type the DynamoDB annotation repository maps.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.SqlAnnotationMapper;

public class SqlDynamoAnnotationMapper extends SqlAnnotationMapper {
    @Override
    public IAnnotation create() {
        return new DynamoAnnotationRepository.Annotation();
    }
}
